/*
 * Holds an immutable pair of an image path and its caption, both fixed when the object is built.
 */
package com.telrafen.bean;

/**
 * 疾病图片：图片地址（相对路径）和说明
 */
public class GameEntity {
    /**
     * A relative path that the caller resolves against a host before loading.
     */
    private String imageUrl;
    private String title;

    public GameEntity(String imageUrl, String title) {
        this.imageUrl = imageUrl;
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
