/*
 * Plain holder for four strings, data, title, artist and duration, each null until set; duration
 * is kept as text, so a caller must parse it before doing any arithmetic.
 */
package com.qualavan.simplesolutions.centralcontrolios.model;

/**
 * One music row read from MediaStore; duration is in milliseconds.
 */
public class RowListSong {

    private String data;
    private String title;
    private String artist;
    private String duration;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
