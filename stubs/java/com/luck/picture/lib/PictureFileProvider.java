/*
 * Stand-in part of PictureSelector 2.x (the library is not served by any registry): the
 * FileProvider through which the system camera writes the photo into the app's cache
 * (res/xml/picture_selector_file_paths.xml), authority "<package>.luckProvider".
 */
package com.luck.picture.lib;

import androidx.core.content.FileProvider;

public class PictureFileProvider extends FileProvider {
}
