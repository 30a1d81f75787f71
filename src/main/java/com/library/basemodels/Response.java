package com.library.basemodels;

import java.io.Serializable;

/**
 * What FeedManager hands to OnDataProcessed; FeedResponse carries the result.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

}
