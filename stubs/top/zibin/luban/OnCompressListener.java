/* Part of the Luban replacement (stubs/top/zibin/luban): the library is not served. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
