/*
 * Lets the Application rewrite each URI before open matches it; returning null cancels the
 * navigation.
 */
package com.garlavo.android.nlrouter.api;

import android.content.Context;
import android.net.Uri;

public interface UriRewriter
{
    Uri rewrite(Context context, Uri uri);
}
