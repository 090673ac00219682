/*
 * Declares an empty public class with no fields or methods.
 */
package com.renvitro.app.core.activity.gallery;

public class ImageAdapter{

}
