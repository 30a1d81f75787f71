/*
 * Holds parameter objects and builders for GET, POST and PUT feed requests. Each builder creates
 * its parameter object in its constructor, filling in the url and the listener. Its setters write
 * fields and return the builder, and build returns that same object rather than a copy, so setter
 * calls made after build still change what the caller holds. Header and body lists are copied into
 * a new ArrayList, and null stays null. The base builder's setActivityTaskId and
 * setHttpHeaderParams do nothing but return the builder, so each effect depends on a subclass
 * override.
 */
package com.library.helpers;

import com.library.managers.FeedManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FeedParams {

    /**
     * Holds the fields every request kind shares; both are set only through a builder constructor.
     */
    public static abstract class FeedParam extends FeedParams {

        public String url; // Url for making connection
        
        public FeedManager.OnDataProcessed onDataProcessed;
    }
    
    public static class GetReqFeedParam extends FeedParam {
        
        /**
         * Stays -1 unless setActivityTaskId is called on a GetParamBuilder.
         */
        public int activityTaskId = -1;
        
        public Class<?> modelClassName; // For parsing the response
        
        /**
         * Boxed Booleans: a builder setter given null stores null here, and unboxing that in a
         * condition throws NullPointerException.
         */
        public Boolean isToBeRefresh = false;
        
        public Boolean isToBeCached = true;
        
        public Boolean isToClearCookies = false;

        /**
         * Stays -1 unless setCachingTimeInMins is called.
         */
        public int cacheTimeInMins = -1;

        public List<NameValuePair> httpHeaderParams;
        
        /**
         * A second listener, separate from onDataProcessed, set only through
         * setUpdatedDataListner.
         */
        public FeedManager.OnDataProcessed onUpdatedDataFound;
        
    }
    
    public static class PostReqFeedParam extends FeedParam {
        
        public int activityTaskId = -1;
        
        public Class<?> modelClassName;
        
        public Boolean isToClearCookies = false;
        
        public List<NameValuePair> httpHeaderParams;
        
        public List<NameValuePair> httpBodyParams;
    }
    
    public static class PutReqFeedParam extends FeedParam {
        
        public List<NameValuePair> httpHeaderParams;
        
        public List<NameValuePair> httpBodyParams;
    }
    
    public static abstract class FeedParamBuilder {
        
        abstract public FeedParam build();

        /**
         * No-op here; PutParamBuilder does not override it, so calling it on a PUT builder changes
         * nothing.
         */
        public FeedParamBuilder setActivityTaskId(int aTaskId) {
            return this;
        }

        public FeedParamBuilder setHttpHeaderParams(List<? extends NameValuePair> aListParams) {
            return this;
        }
        
    }
    
    public static class GetParamBuilder extends FeedParamBuilder {
        
        /**
         * Created with the builder, and build hands back this very object each time.
         */
        private GetReqFeedParam paramGetReq = new GetReqFeedParam();
        
        public GetParamBuilder(String aUrl, FeedManager.OnDataProcessed aListener) {
            
            paramGetReq.url = aUrl;
            paramGetReq.onDataProcessed = aListener;
        }
        
        @Override
        public GetReqFeedParam build() {
            return paramGetReq;
        }
        
        public GetParamBuilder setHttpHeaderParams(List<? extends NameValuePair> aListParams) {
            
            // Copying the list means later changes to the caller's list do not reach the
            // parameter, though the NameValuePair elements themselves are shared.
            paramGetReq.httpHeaderParams = aListParams == null ? null : new ArrayList<NameValuePair>(aListParams);
            return this;
            
        }

        public GetParamBuilder setModelClassForJson(Class<?> aClass) {

            paramGetReq.modelClassName = aClass;

            return this;

        }

        public GetParamBuilder setActivityTaskId(int aTaskId) {

            paramGetReq.activityTaskId = aTaskId;

            return this;

        }

        public GetParamBuilder isToBeRefreshed(Boolean aIsToRefresh) {

            paramGetReq.isToBeRefresh = aIsToRefresh;

            return this;

        }

        public GetParamBuilder isToBeCached(Boolean aIsToCache) {

            paramGetReq.isToBeCached = aIsToCache;

            return this;

        }


        public GetParamBuilder isToClearCookies(Boolean aIsToClearCookies) {

            paramGetReq.isToClearCookies = aIsToClearCookies;

            return this;

        }
        
        public GetParamBuilder setCachingTimeInMins(int aMins) {

            paramGetReq.cacheTimeInMins = aMins;

            return this;
        }

        public GetParamBuilder setUpdatedDataListner(FeedManager.OnDataProcessed aListener) {

            paramGetReq.onUpdatedDataFound = aListener;

            return this;
        }

    }
    
    public static class PostParamBuilder extends FeedParamBuilder {
        
        PostReqFeedParam paramPostReq = new PostReqFeedParam();
        
        public PostParamBuilder(String aUrl, FeedManager.OnDataProcessed aListener) {
            
            paramPostReq.url = aUrl;
            paramPostReq.onDataProcessed = aListener;
        }
        
        /**
         * Declared to return FeedParam, so callers must cast to reach PostReqFeedParam fields,
         * unlike GetParamBuilder.build.
         */
        @Override
        public FeedParam build() {
            return paramPostReq;
        }
        
        public PostParamBuilder setHttpHeaderParams(List<? extends NameValuePair> aListParams) {
            
            paramPostReq.httpHeaderParams = aListParams == null ? null : new ArrayList<NameValuePair>(aListParams);
            return this;
            
        }

        public PostParamBuilder setHttpBodyParams(List<? extends NameValuePair> aListParams) {

            paramPostReq.httpBodyParams = aListParams == null ? null : new ArrayList<NameValuePair>(aListParams);
            return this;

        }

        public PostParamBuilder setModelClassForJson(Class<?> aClass) {

            paramPostReq.modelClassName = aClass;

            return this;

        }

        public PostParamBuilder setActivityTaskId(int aTaskId) {

            paramPostReq.activityTaskId = aTaskId;

            return this;

        }

        public PostParamBuilder isToClearCookies(Boolean aIsToClearCookies) {

            paramPostReq.isToClearCookies = aIsToClearCookies;

            return this;

        }
        
    }
    
    public static class PutParamBuilder extends FeedParamBuilder {
        
        PutReqFeedParam paramPutReq = new PutReqFeedParam();
        
        public PutParamBuilder(String aUrl, FeedManager.OnDataProcessed aListener) {
            
            paramPutReq.url = aUrl;
            paramPutReq.onDataProcessed = aListener;
        }
        
        @Override
        public FeedParam build() {
            return paramPutReq;
        }
        
        /**
         * Declared to return FeedParamBuilder, so a call chain continuing from here sees only
         * base-class methods and cannot reach setHttpBodyParams; call that first or separately.
         */
        public FeedParamBuilder setHttpHeaderParams(List<? extends NameValuePair> aListParams) {

            paramPutReq.httpHeaderParams = aListParams == null ? null : new ArrayList<NameValuePair>(aListParams);
            return this;

        }

        /**
         * Same return type as the header setter.
         */
        public FeedParamBuilder setHttpBodyParams(List<? extends NameValuePair> aListParams) {

            paramPutReq.httpBodyParams = aListParams == null ? null : new ArrayList<NameValuePair>(aListParams);
            return this;

        }

    }
    
}
