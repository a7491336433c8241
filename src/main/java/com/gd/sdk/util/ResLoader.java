package com.gd.sdk.util;

/**
 * The SDK's resources by name, under the name the sdk package imports: the same loader as
 * {@link com.gd.utils.ResLoader}.
 */
public class ResLoader extends com.gd.utils.ResLoader {
}
