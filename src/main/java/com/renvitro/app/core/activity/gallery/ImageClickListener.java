/*
 * Click callback whose single onClick carries no event details.
 */
package com.renvitro.app.core.activity.gallery;

public interface ImageClickListener {

    public void onClick();

}
