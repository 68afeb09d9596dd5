package com.bribetra.sdk.extensions.image;

/**
 * Has no members; it only serves as the outer instance handed to ResourceBitmapHelper$1.
 */
public final class ResourceBitmapHelper {

}
