/*
 * Callback that delivers a chosen file as an input stream, together with a file string.
 */
package biz.bramezo.newsocietyadmin.listener;

import java.io.FileInputStream;

public interface FileSelectedListener {
    void onFileSelected(FileInputStream inputStream, String file);
}
