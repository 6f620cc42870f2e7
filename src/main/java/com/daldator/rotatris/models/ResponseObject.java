/*
 * Common envelope for paged backend responses: a code and message for errors, plus next-page,
 * offset and total-count paging values. Each nested subclass adds a public data list of one item
 * type: rankings, feedback or high scores.
 */
package com.daldator.rotatris.models;

import com.daldator.rotatris.models.score.HighScore;
import com.daldator.rotatris.models.score.Ranking;

import java.util.List;

/**
 * Wrapping paged JSON responses from the backend.
 */
public abstract class ResponseObject {
  public String code;
  public String message;
  String nextPage;
  public int offset;
  int totalObjects;

  private String getCode() {
    return code;
  }

  private String getMessage() {
    return message;
  }

  private String getNextPage() {
    return nextPage;
  }

  private int getOffset() {
    return offset;
  }

  private int getTotalObjects() {
    return totalObjects;
  }

  /**
   * A response counts as an error exactly when code is non-null; with no code it is treated as a
   * success, whatever message holds.
   */
  private boolean hasError() {
    return code != null;
  }

  /**
   * Adds only the ranking list; the paging and error fields come from the base class.
   */
  public static class RankingeResponse extends ResponseObject {
    public List<Ranking> data;

    private List<Ranking> getData() {
      return data;
    }
  }

  public static class FeebackResponse extends ResponseObject {
    public List<Feedback> data;

    private List<Feedback> getData() {
      return data;
    }
  }

  public static class HighscoreResponse extends ResponseObject {
    public List<HighScore> data;

    private List<HighScore> getData() {
      return data;
    }
  }
}
