package com.renvitro.app.core.types;

/**
 * 轻量级type
 */
public interface IEasyType {
}
