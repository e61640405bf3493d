/*
 * Models a picker entry that is a single image, a camera placeholder, or a directory that groups
 * images. An entry becomes a directory on the first addImgFile or addImgFileBloody call, which
 * creates the child list and takes the first child's absolute path as the thumbnail. The getters
 * enforce the role by throwing RuntimeException when asked for data that the role lacks, so
 * callers must know which role an entry has.
 */
package com.teltalia.circle.ballgamecircle.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalImageFile {

    boolean isDir = false;
    boolean isDefaultDir = false;
    boolean isCameraHolder = false;

    boolean checked = false;

    String absPath;
    String dirPath;

    List<LocalImageFile> imageFiles;
    String thumbPath;

    public LocalImageFile loadCameraHolder(){
        isCameraHolder = true;
        return this;
    }

    /**
     * Requires a path that has a parent directory; dirPath becomes that parent's absolute path,
     * e.g. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
     */
    public LocalImageFile fillPath(String _absPath){
        absPath = _absPath;
        File f = new File(_absPath);
        dirPath = f.getParentFile().getAbsolutePath();
        return this;
    }

    /**
     * 专门预处理默认的采图
     */
    public LocalImageFile addImgFileBloody(LocalImageFile img){
        // Only the first call sets up the default directory: it marks it default, so getDirPath
        // and getFolderName will throw, and it leaves dirPath unset.
        if(imageFiles == null){
            isDefaultDir = true;
            isDir = true;
            imageFiles = new ArrayList<>();
            thumbPath = img.getAbsPath();
        }

        imageFiles.add(img);

        return this;
    }

    public LocalImageFile addImgFile(LocalImageFile img){
        if(imageFiles == null){
            isDir = true;
            imageFiles = new ArrayList<>();
            thumbPath = img.getAbsPath();
            // Copies the first child's dirPath; that child must not be a default directory,
            // because its getDirPath throws.
            dirPath = img.getDirPath();
        }

        imageFiles.add(img);

        return this;
    }

    public String getAbsPath(){
        if(isDir)   throw new RuntimeException("only img can access abspath");

        return absPath;
    }

    public String getDirPath() {
        if(isDefaultDir)   throw new RuntimeException("default dir has no dir path");

        return dirPath;
    }

    public List<LocalImageFile> getSubImageFiles() {
        return imageFiles;
    }

    public String getThumbPath() {
        if(!isDir)   throw new RuntimeException("only dir has thumb");

        return thumbPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean _checked) {
        checked = _checked;
    }

    public boolean isDefaultDir(){
        return isDefaultDir;
    }

    public int getSubImgsCount(){
        if(!isDir)   throw new RuntimeException("only dir has sub images");

        return imageFiles == null ? 0 : imageFiles.size();
    }

    public String getFolderName(){
        if(isDefaultDir)   throw new RuntimeException("default dir has no dir name");

        File file = new File(dirPath);
        return file.exists() ? file.getName() : "";
    }

    public int getViewType(){
        // isDir is checked first, so a camera placeholder that later receives children reports
        // TYPE_IMG_DIR (2).
        return !isDir ? (isCameraHolder ? IImageViewType.TYPE_CAMERA_HOLDER : IImageViewType.TYPE_IMG_DOC)
                : IImageViewType.TYPE_IMG_DIR;
    }

    public interface IImageViewType{
        int TYPE_IMG_DOC =0 ;
        int TYPE_CAMERA_HOLDER = 1;
        int TYPE_IMG_DIR = 2;
    }

}
