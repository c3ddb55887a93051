// Stand-in for Universal-Image-Loader under obfuscated names (com.b.a.*), handing the work to the served universal-image-loader 1.9.5.
package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Stand-in for Universal-Image-Loader's Md5FileNameGenerator under its obfuscated name: names disk
 * cache files by the MD5 of the image URI. The served universal-image-loader does the work.
 */
public class c extends Md5FileNameGenerator {
}
