/*
 * Immutable value object: the constructor sets all four fields once and there are no setters, so
 * changing an entry means building a new one.
 */
package com.bellatix.sayatel.ui.home;

/**
 * One dashboard option: its title, description, image resource and id.
 */
public class HomeDashModel {
    private String title;
    private String desciption;
    private int image;
    private String id;

    public HomeDashModel(String title, String desciption, int image, String id) {
        this.title = title;
        this.desciption = desciption;
        this.image = image;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The getter keeps the field's spelling, so callers must use getDesciption.
     */
    public String getDesciption() {
        return desciption;
    }

    public int getImage() {
        return image;
    }

    public String getId() {
        return id;
    }
}
