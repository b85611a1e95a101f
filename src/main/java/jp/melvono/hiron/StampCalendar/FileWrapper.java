/*
 * Wraps a File so that collections of wrappers sort by file name in ascending order.
 */
package jp.melvono.hiron.StampCalendar;

import java.io.File;

class FileWrapper implements Comparable{
    private File file;

    public FileWrapper(File file){
        this.file = file;
    }

    @Override
    public int compareTo(Object another) {
        FileWrapper fileWrapper = (FileWrapper)another;
        //昇順
        if (file.getName().compareTo(fileWrapper.getFile().getName()) > 0) return 1;
        if (file.getName().compareTo(fileWrapper.getFile().getName()) < 0) return -1;
        return 0;
    }

    public File getFile(){
        return this.file;
    }
}
