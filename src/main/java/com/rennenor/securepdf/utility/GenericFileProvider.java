package com.rennenor.securepdf.utility;

/**
 * Declares no members, so all behaviour comes from the superclass.
 */
public class GenericFileProvider extends android.support.v4.a.b_2
{
}
