/*
 * Pairs a score with its place, held as a string. Both constructors are private, so other classes
 * can only read or write the public fields of existing objects.
 */
package com.daldator.rotatris.models.score;

public final class Ranking {

    public String place;
    public int score;

    private Ranking() {

    }

    private Ranking(int score, String place) {
        this.score = score;
        this.place = place;
    }

    private String getPlace() {
        return place;
    }

    private int getScore() {
        return score;
    }

    private void setPlace(String place) {
        this.place = place;
    }

    private void setScore(int score) {
        this.score = score;
    }
}
