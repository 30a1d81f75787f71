/*
 * Runs GET, POST and PUT feed requests as TaskManager background jobs and hands each FeedResponse
 * to the caller's OnDataProcessed callback. A GET can be answered from a static in-memory map
 * keyed by url, then from FeedDBHelper, and only then from HttpManager. A successful server reply
 * updates that map, a per-url timestamp and, optionally, the database. Freshness is judged by
 * comparing those timestamps with a per-request or default limit in minutes. Requests tagged with
 * an activity task id are tracked so that removeCallBacks can suppress their callbacks, and
 * initDBHelper or checkSetCache must run before any request asks for database caching.
 */
package com.library.managers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.library.basemodels.BusinessObject;
import com.library.basemodels.Response;
import com.library.db.helper.FeedDBHelper;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.helpers.TaskURLMap;
import com.library.parsers.JSONParser;
import com.library.util.Serializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class FeedManager {

	// ===========================================================
	// Fields
	// ===========================================================

	private static FeedManager mInstance = null;
	/**
	 * Null until initDBHelper runs. While it is null, database reads are skipped and cached writes
	 * throw.
	 */
	private FeedDBHelper mFeedDBHelper;
	private AppErrorListner mErrorListner;
	/**
	 * Controls logging and also whether a missing url or callback throws; checkSetCache derives it
	 * from the app's debuggable flag.
	 */
	private Boolean mEnableDebugging = true;

	private String mDebugTag = "FeedManager";

	/**
	 * Static url-to-value map holding either a BusinessObject or a raw response String. It also
	 * serves as the lock for hmpUrlTimeStamp.
	 */
	private static HashMap<String, Object> hmpCache = new HashMap<String, Object>();
	/**
	 * Epoch milliseconds of each url's last successful fetch, stored as decimal strings and read
	 * by hasCachingTimeExpired.
	 */
	private static HashMap<String, String> hmpUrlTimeStamp = new HashMap<String, String>();

	private HttpManager mHttpManager = new HttpManager();

	/**
	 * Pairs each activity task id with the urls requested under it. A tracked id that is missing
	 * from this list means its callbacks were removed.
	 */
	private ArrayList<TaskURLMap> arrListTaskUrlMap = new ArrayList<TaskURLMap>();

	/**
	 * Applies whenever a request's own cacheTimeInMins is zero or negative.
	 */
	private int FEED_CACHED_TIME_THRESHOLD_MINS = 240; // Default value, 4hrs

	// ===========================================================
	// Constructors/Singleton Methods
	// ===========================================================

	public interface OnDataProcessed {
		public void onDataProcessed(Response response);
	}

	public interface AppErrorListner {
		public void onErrorListner(FeedResponse feedResponse);
	}

	public static FeedManager getInstance() {
		if (mInstance == null) {
			mInstance = new FeedManager();
		}
		return mInstance;
	}

	private FeedManager() {
	}

	public void checkSetCache(Context context) {
		// Acts only while the memory cache is empty, so once a response has been cached, later
		// calls change neither the debug flag nor the helper.
		if (hmpCache.size() == 0) {
			// Set debugging on or off as per build variant
			int isDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
			mEnableDebugging = (0 != isDebuggable);
			initDBHelper(context);
		}
	}

	public void checkSetCache(Context context, int cacheTimeInMins) {
		// The threshold is updated even when the cache is already filled and the rest of
		// checkSetCache does nothing.
		FEED_CACHED_TIME_THRESHOLD_MINS = cacheTimeInMins;
		checkSetCache(context);
	}

	public void initDBHelper(Context context) {
		if (mFeedDBHelper == null) {
			// Built from the application Context so the helper does not keep a short-lived
			// Activity alive.
			mFeedDBHelper = new FeedDBHelper(context.getApplicationContext());
		}
	}

	public void initDBHelper(Context context, AppErrorListner listner) {
		mErrorListner = listner;
		initDBHelper(context);
	}

	public void clearFeedManager() {
		// Clearing the static reference makes the next getInstance build a new manager, while the
		// static maps and database rows are emptied here.
		mInstance = null;
		arrListTaskUrlMap.clear();
		synchronized (hmpCache) {
			hmpCache.clear();
			hmpUrlTimeStamp.clear();
		}
		mFeedDBHelper.clearData();
	}

	public void setDebugingEnable(Boolean enable, String customeDebugTag) {
		mEnableDebugging = enable;
		mDebugTag = customeDebugTag;
	}

	public void executeRequest(FeedParams.FeedParam feedParam) {
		// Dispatches on the runtime subclass; any other FeedParam type does nothing.
		if (feedParam instanceof FeedParams.GetReqFeedParam) {
			executeGetRequest((FeedParams.GetReqFeedParam) feedParam);
		} else if (feedParam instanceof FeedParams.PostReqFeedParam) {
			executePostRequest((FeedParams.PostReqFeedParam) feedParam, null, false);
		} else if (feedParam instanceof FeedParams.PutReqFeedParam) {
			executePutRequest((FeedParams.PutReqFeedParam) feedParam);
		}
	}

	/**
	 * The entity is used only for POST; GET and PUT ignore it.
	 */
	public void executeRequest(FeedParams feedParam, HttpEntity entity) {
		if (feedParam instanceof FeedParams.GetReqFeedParam) {
			executeGetRequest((FeedParams.GetReqFeedParam) feedParam);
		} else if (feedParam instanceof FeedParams.PostReqFeedParam) {
			executePostRequest((FeedParams.PostReqFeedParam) feedParam, entity, false);
		} else if (feedParam instanceof FeedParams.PutReqFeedParam) {
			executePutRequest((FeedParams.PutReqFeedParam) feedParam);
		}
	}

	public void removeCallBacks(int taskId) {
		int indexOfTaskId = -1;
		// addTaskUrlMapping keeps at most one entry per id, so at most one entry is removed. Any
		// request of that task that finishes afterwards finds no entry and skips its callback.
		for (TaskURLMap taskUrlMap : arrListTaskUrlMap) {
			if (taskUrlMap.getTaskId() == taskId) {
				indexOfTaskId = arrListTaskUrlMap.indexOf(taskUrlMap);
			}
		}
		if (indexOfTaskId != -1) {
			arrListTaskUrlMap.remove(indexOfTaskId);
		}
	}

	protected void executePutRequest(FeedParams.PutReqFeedParam feedParam) {
		// Only the url, callback, headers and body are copied into the POST param, which is then
		// sent with isPut true.
		executePostRequest((FeedParams.PostReqFeedParam) new FeedParams.PostParamBuilder(feedParam.url, feedParam.onDataProcessed)
				.setHttpHeaderParams(feedParam.httpHeaderParams).setHttpBodyParams(feedParam.httpBodyParams).build(), null, true);
	}

	protected void executeGetRequest(final FeedParams.GetReqFeedParam getFeedParam) {

		checkForMendatoryParams(getFeedParam);

		final String url = getFeedParam.url;
		final FeedResponse feedResponse = new FeedResponse();

		// Served from memory only when refresh is not forced, the timestamp is within the limit
		// and the url is in hmpCache. A url with no timestamp counts as not expired. In this case
		// the callback runs on the calling thread.
		if (!getFeedParam.isToBeRefresh && !hasCachingTimeExpired(getFeedParam)
				&& hasDataFoundInLocalCache(url, feedResponse, (getFeedParam.modelClassName != null))) {
			if (mEnableDebugging) {
				String log = url + " CACHE : Refresh false,caching time not expired,from cache.";
				Log.i(mDebugTag, log);
			}
			getFeedParam.onDataProcessed.onDataProcessed(feedResponse);
			checkForUpdatedData(getFeedParam, feedResponse);
			return;
		}

		final int activtyTaskId = getFeedParam.activityTaskId;

		// Registered before queueing so that removeCallBacks can cancel delivery while the job is
		// still running.
		addTaskUrlMapping(activtyTaskId, url);

		TaskManager.getInstanse().queueJob(new TaskManager.TaskListner() {

			@Override
			public void onBackGroundTaskCompleted() {

				if (hasCallbackRemoved(activtyTaskId)) {
					return;
				}
				// When the network call failed and refresh was not forced, any memory copy is
				// delivered instead, however old it is.
				if (!feedResponse.hasSucceeded() && !getFeedParam.isToBeRefresh && hasDataFoundInLocalCache(url, feedResponse, (getFeedParam.modelClassName != null))) {
					if (mEnableDebugging) {
						String log = url + " Refresh false,caching time expired,server failed,from cache.";
						Log.i(mDebugTag, log);
					}
					getFeedParam.onDataProcessed.onDataProcessed(feedResponse);
					return;
				}
				// Parsing failures that were marked in the background also arrive here, reaching
				// the error listener before the caller's callback.
				if (!feedResponse.hasSucceeded()) {
					if (mErrorListner != null) {
						mErrorListner.onErrorListner(feedResponse);
					}
					if (mEnableDebugging) {
						String log = url + " FAILURE.";
						Log.i(mDebugTag, log);
					}
				}
				getFeedParam.onDataProcessed.onDataProcessed(feedResponse);
				checkForUpdatedData(getFeedParam, feedResponse);

			}

			@Override
			public void doBackGroundTask() {

				HttpHelper.clearCookies(getFeedParam.isToClearCookies);

				// The && chain consults the database before the expiry check. getFeed receives
				// both shared maps, and a hit is then read back through hasDataFoundInLocalCache
				// into feedResponse.
				if (!getFeedParam.isToBeRefresh && hasDataFoundInDB(url, feedResponse, (getFeedParam.modelClassName != null)) && !hasCachingTimeExpired(getFeedParam)) {
					if (mEnableDebugging) {
						String log = url + " From DB";
						Log.i(mDebugTag, log);
					}
					return;
				}
				mHttpManager.executeGetRequest(url, getFeedParam.httpHeaderParams, feedResponse);
				// Marks the data as fresh; checkForUpdatedData relies on this flag and skips its
				// recheck.
				feedResponse.setDataFromCache(false);
				if (feedResponse.hasSucceeded()) {
					if (mEnableDebugging) {
						String log = url + " From Server";
						Log.i(mDebugTag, log);
					}

					// If calling params are send with Model Name (means Parse
					// it in Model Class)
					if (getFeedParam.modelClassName != null) {

						BusinessObject bo = JSONParser.getBusinessObject(feedResponse.getResonseString(), getFeedParam.modelClassName);

						if (bo == null) {
							if (mEnableDebugging) {
								String log = url + " PARSING :  failed for Url : ";
								Log.e(mDebugTag, log);
							}
							// Clearing success lets onBackGroundTaskCompleted treat the reply as a
							// failure, which can fall back to an older memory copy.
							feedResponse.setSucessStatus(false);
							// PARSING_FALIED marks an unparsable or empty body. Nothing is cached and the
							// timestamp is left unchanged.
							feedResponse.setStatusCode(FeedResponse.PARSING_FALIED);
							return;
						}

						synchronized (hmpCache) {
							// Stamped with the current time, so the next expiry check counts from
							// this fetch.
							hmpUrlTimeStamp.put(url, String.valueOf(new Date().getTime()));
						}
						String serializerData = Serializer.serialize(bo);

						if (getFeedParam.isToBeCached) {
							// -- Check that the DB helper has been initialized
							if (mFeedDBHelper == null) {
								throw new NullPointerException("Please initialize DB helper first. Please call initDBHelper from Your splash screen or Home.");
							}

							if (serializerData != null) {
								mFeedDBHelper.insertFeed(url, Serializer.serialize(bo), false);
							}
						}

						// Both the response and the memory cache get the parsed object, which
						// hasDataFoundInLocalCache later casts back.
						feedResponse.setBusinessObj(bo);
						synchronized (hmpCache) {
							hmpCache.put(url, bo);
						}
					} else {
						// Without a model class the raw body string is what gets cached and later
						// compared.
						String serializerData = feedResponse.getResonseString();

						if (TextUtils.isEmpty(serializerData)) {
							if (mEnableDebugging) {
								String log = url + " MODEL NAME Not Passed: failed for Url : ";
								Log.e(mDebugTag, log);
							}
							feedResponse.setSucessStatus(false);
							feedResponse.setStatusCode(FeedResponse.PARSING_FALIED);
							return;
						}

						synchronized (hmpCache) {
							hmpUrlTimeStamp.put(url, String.valueOf(new Date().getTime()));
						}
						if (getFeedParam.isToBeCached) {
							if (mFeedDBHelper == null) {
								throw new NullPointerException("Please initialize DB helper first. Please call initDBHelper from Your splash screen or Home.");
							}

							mFeedDBHelper.insertFeed(url, serializerData, false);
						}

						synchronized (hmpCache) {
							hmpCache.put(url, serializerData);
						}

					}
				}
			}
		});

	}

	/**
	 * POST never reads or writes the caches. Without an entity the body params go form-encoded;
	 * isPut sends the request as a PUT.
	 */
	protected void executePostRequest(final FeedParams.PostReqFeedParam postFeedParam, final HttpEntity paramEntity, final boolean isPut) {
		checkForMendatoryParams(postFeedParam);

		final String url = postFeedParam.url;
		final FeedResponse feedResponse = new FeedResponse();

		final int activtyTaskId = postFeedParam.activityTaskId;

		// -- Add callbackhandlers.
		addTaskUrlMapping(activtyTaskId, url);

        TaskManager.getInstanse().queueJob(new TaskManager.TaskListner() {

            @Override
            public void onBackGroundTaskCompleted() {

                if (hasCallbackRemoved(activtyTaskId)) {
                    return;
                }

                if (feedResponse.hasSucceeded()) {
                    if (mEnableDebugging) {
                        String log = url + " SERVER: success.";
                        Log.i(mDebugTag, log);
                    }
                } else {

                    if (mErrorListner != null) {
                        mErrorListner.onErrorListner(feedResponse);
                    }
                    if (mEnableDebugging) {
                        String log = url + " FAILURE.";
                        Log.i(mDebugTag, log);
                    }
                }
                postFeedParam.onDataProcessed.onDataProcessed(feedResponse);

            }

            @Override
            public void doBackGroundTask() {

                if (mEnableDebugging) {
                    String log = url + " SERVER call";
                    Log.i(mDebugTag, log);
                }

                HttpHelper.clearCookies(postFeedParam.isToClearCookies);

                // An explicit entity takes priority. Otherwise non-null body params are
                // form-encoded as UTF-8, and with neither one a null entity is passed.
                mHttpManager.executePostRequest(url, postFeedParam.httpHeaderParams, feedResponse, paramEntity == null && postFeedParam.httpBodyParams != null
                        ? new UrlEncodedFormEntity(postFeedParam.httpBodyParams, Consts.UTF_8) : paramEntity, isPut);
                if (feedResponse.hasSucceeded()) {
                    // If calling params are send with Model Name (means Parse it in
                    // Model Class)
                    if (postFeedParam.modelClassName != null) {

                        BusinessObject bo = JSONParser.getBusinessObject(feedResponse.getResonseString(), postFeedParam.modelClassName);

                        if (bo == null) {
                            if (mEnableDebugging) {
                                String log = url + " PARSING :  failed for Url : ";
                                Log.e(mDebugTag, log);
                            }
                            feedResponse.setSucessStatus(false);
                            feedResponse.setStatusCode(FeedResponse.PARSING_FALIED);

                            return;
                        } else {
                            feedResponse.setBusinessObj(bo);
                        }
                    } else {
                        String serializerData = feedResponse.getResonseString();

                        if (TextUtils.isEmpty(serializerData)) {
                            if (mEnableDebugging) {
                                String log = url + " MODEL NAME Not Passed: failed for Url : ";
                                Log.e(mDebugTag, log);
                            }
                            feedResponse.setSucessStatus(false);
                            feedResponse.setStatusCode(FeedResponse.PARSING_FALIED);
                            return;
                        }
                    }

                }

            }
        });

	}


	/**
	 * Checks that the mandatory data (url and callback) is filled; throws
	 * only when debugging is enabled.
	 * 
	 * @param feedParamObj
	 */
	private void checkForMendatoryParams(FeedParams.FeedParam feedParamObj) {
		String url = feedParamObj.url;
		OnDataProcessed callbackhandler = feedParamObj.onDataProcessed;

		if (null == url || url.length() == 0) {
			if (mEnableDebugging) {
				throw new NullPointerException("URL is null or url length is 0.");
			} else { // In Production Mode
				return;
			}
		}

		if (null == callbackhandler) {
			if (mEnableDebugging) {
				throw new NullPointerException("Callbackhandler can't be null.");
			} else { // In Production Mode
				return;
			}
		}

	}

	/**
	 * Flow chart decision taker ! returns true if the callback to be removed
	 * i.e task done, false if to process the url
	 * 
	 * @param activtyTaskId
	 */
	private Boolean hasCallbackRemoved(int activtyTaskId) {

		// Id -1 marks an untracked request, whose callback always runs.
		if (activtyTaskId == -1) {
			return false; // Execute with callback no cancellation need
		}
		if (activtyTaskId != -1) {
			for (TaskURLMap taskUrlMap : arrListTaskUrlMap) {
				if (taskUrlMap.getTaskId() == activtyTaskId) {
					// Found execute
					return false;
				}
			}
		}
		// A tracked id that is absent was removed by removeCallBacks, so the response is dropped.
		return true; // execute sans callback
	}

	private void addTaskUrlMapping(int activtyTaskId, String url) {
		if (activtyTaskId == -1) {
			return;
		} else {
			Boolean isFound = false;
			// Appends to the existing entry for the same id, keeping one entry per task; id -1 is
			// never stored.
			for (TaskURLMap taskUrlMap : arrListTaskUrlMap) {
				if (taskUrlMap.getTaskId() == activtyTaskId) {
					taskUrlMap.getArrLstUrl().add(url);
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				TaskURLMap taskUrlMap = new TaskURLMap();
				taskUrlMap.setTaskId(activtyTaskId);

				taskUrlMap.getArrLstUrl().add(url);

				arrListTaskUrlMap.add(taskUrlMap);
			}
		}
	}


	/**
	 * After an answer from the cache, asks the server again; onUpdatedDataFound hears the fresh
	 * reply when it succeeded and differs from the cached one.
	 */
	private void checkForUpdatedData(final FeedParams.GetReqFeedParam getFeedParam, FeedResponse cachedResponse) {
		// Only answers served from cache are rechecked, and only when an onUpdatedDataFound
		// listener exists.
		if (getFeedParam.onUpdatedDataFound == null || !cachedResponse.isDataFromCache()) {
			return;
		}
		final boolean isModelClass = getFeedParam.modelClassName != null;
		// Serializing both sides turns an object or a raw body into strings that can be compared
		// by content.
		final String cachedData = Serializer.serialize(isModelClass ? cachedResponse.getBusinessObj() : cachedResponse.getResonseString());
		// The follow-up request is forced to refresh, so it skips memory and the database. Its
		// reply is marked as not from cache, which keeps it from triggering yet another check.
		executeGetRequest(new FeedParams.GetParamBuilder(getFeedParam.url, new OnDataProcessed() {
			@Override
			public void onDataProcessed(Response response) {
				FeedResponse freshResponse = (FeedResponse) response;
				// With cached "a" and fresh "b" the listener receives the fresh response; equal
				// content or a failed request stays silent.
				if (freshResponse.hasSucceeded() && !TextUtils.equals(cachedData, Serializer.serialize(isModelClass ? freshResponse.getBusinessObj() : freshResponse.getResonseString()))) {
					getFeedParam.onUpdatedDataFound.onDataProcessed(freshResponse);
				}
			}
		}).setModelClassForJson(getFeedParam.modelClassName).setActivityTaskId(getFeedParam.activityTaskId).isToBeCached(getFeedParam.isToBeCached)
				.isToClearCookies(getFeedParam.isToClearCookies).setHttpHeaderParams(getFeedParam.httpHeaderParams).isToBeRefreshed(true).build());
	}

	private Boolean hasDataFoundInLocalCache(String url, FeedResponse FeedResponse, Boolean isModelClass) {
		Boolean hasData = false;

		synchronized (hmpCache) {
			if (hmpCache.containsKey(url)) {
				FeedResponse.setSucessStatus(true);
				FeedResponse.setDataFromCache(true);

				if (isModelClass) {
					FeedResponse.setBusinessObj((BusinessObject) hmpCache.get(url));
				} else {
					// Without a model class the stored value is the raw String, so toString
					// returns it unchanged.
					FeedResponse.setResonseString(hmpCache.get(url).toString());
				}
				hasData = true;
			}
		}

		return hasData;
	}

	private Boolean hasCachingTimeExpired(FeedParams.GetReqFeedParam getFeedParam) {
		Boolean hasCachingTimeExpired = false;
		String url = getFeedParam.url;

		// For example, cacheTimeInMins 0 falls back to the default of 240 minutes.
		int cacheMinutes = getFeedParam.cacheTimeInMins > 0 ? getFeedParam.cacheTimeInMins : FEED_CACHED_TIME_THRESHOLD_MINS;

		String timeStamp;
		synchronized (hmpCache) {
			timeStamp = hmpUrlTimeStamp.get(url);
		}
		if (timeStamp != null) {
			long milis = Long.parseLong(timeStamp);
			long diff_milis = new Date().getTime() - milis;
			// For example, stored 1,000,000 and now 15,400,000 give 14,400 s, which is not above
			// 240*60 = 14,400, so the entry is not expired; one second later it is.
			int diff_sectds = (int) (diff_milis / (1000));
			if (diff_sectds > (cacheMinutes * 60)) {
				if (mEnableDebugging) {
					String log = url + "CACHE:Expired";
					Log.i(mDebugTag, log);
				}
				hasCachingTimeExpired = true;
			}
		}

		return hasCachingTimeExpired;
	}

	private Boolean hasDataFoundInDB(String url, FeedResponse FeedResponse, Boolean isModelClass) {
		Boolean hasData = false;
		if (mFeedDBHelper == null) {
			return hasData;
		}
		synchronized (hmpCache) {
			// The lock is held across the database read so that getFeed's use of the shared maps
			// does not interleave with other threads.
			if (mFeedDBHelper.getFeed(url, hmpCache, hmpUrlTimeStamp, isModelClass)) {
				hasData = hasDataFoundInLocalCache(url, FeedResponse, isModelClass);
			}
		}
		return hasData;
	}
}
