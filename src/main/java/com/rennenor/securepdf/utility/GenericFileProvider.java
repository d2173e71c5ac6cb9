/*
 * An empty subclass, so it behaves exactly like the support-library FileProvider.
 */
package com.rennenor.securepdf.utility;

public class GenericFileProvider extends android.support.v4.content.FileProvider
{
}
