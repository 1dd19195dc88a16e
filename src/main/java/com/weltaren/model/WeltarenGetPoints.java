/*
 * Polls the server for a user's points, retrying with growing delays while it answers "not yet",
 * within 10 retries and 10 seconds. startGetPoints must run first: it resets the static attempt
 * counter and start time that each attempt reads, and before any call to it the start time is 0,
 * so the time limit already counts as passed. getPointsInternalExecute signs and sends the
 * request, and processResponseShouldStopTrying checks the reply's hash and chooses between
 * delivering points, reporting zero or retrying. retryDelayed then schedules the next attempt on
 * the shared Handler.
 */
package com.weltaren.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;

import org.json.JSONObject;

public class WeltarenGetPoints {

	/**
	 * Limits: at most 10 scheduled retries within 10 seconds of startGetPoints; the delay starts
	 * at 100 ms and grows by a factor of 1.5 per attempt.
	 */
	public static final int REQUEST_MAX_RETRIES = 10;
	public static final int REQUEST_MAX_TOTAL_TIME_SECONDS = 10;
	public static final int REQUEST_INITIAL_RETRY_TIME_MILLIS = 100;
	public static final float REQUEST_TIME_MULTIPLIER = 1.5F;

	/**
	 * Sentinel values of the reply's points field: 0 means keep asking, and -1 means stop and
	 * report zero points.
	 */
	public static final double SERVER_RESPONSE_NOT_YET_KEEP_TRYING = 0d;
	public static final double SERVER_RESPONSE_STOP_TRYING = -1d;

	public static final String TAG = "WeltarenGetPoints";

	public static int sCurrentAttempt;
	public static long sRequestStartTimeMillis;
	public static boolean sGetPointsRunning = false;

	private static Handler sRetriesHandler;

	public static void getPointsInternalExecute(final Activity parentActivity, final String appId, String clientId, String secretKey, final WeltarenGetPointsListener pointsListener) {

		// Created lazily; a no-argument Handler binds to the Looper of the thread making the first
		// call, so that thread needs a Looper and every retry runs on it.
		if ( sRetriesHandler == null ) {
			sRetriesHandler = new Handler();
		}

		String resolvedClientId = clientId;
		if (clientId == null) {
			resolvedClientId = WeltarenUtils.generateClientId(parentActivity);
		}

		final String finalClientId = resolvedClientId;
		// The secret key never goes into the URL here, only an MD5 of appId + clientId +
		// secretKey.
		final String finalURLRequest = WeltarenUtils.getFinalAdRequestUrl(WeltarenUtils.GET_POINTS_URL_FORMAT, null, appId, finalClientId, null, null, null, null, WeltarenUtils.md5(appId + finalClientId + secretKey));

		WeltarenServer.doGetJSON(parentActivity, finalURLRequest, new WeltarenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(final JSONObject json) {

				final boolean stopRetries = processResponseShouldStopTrying(json, appId, finalClientId, secretKey, pointsListener);

				if ( !stopRetries && !maxTimePassed()) {
					retryDelayed(parentActivity, appId, clientId, secretKey, pointsListener);
				}
				else {
					if ( !stopRetries ) {
						// still "not yet" when the time is up: no points came in
						pointsListener.onPointsRetrieved(0d);
					}
					stopGetPoints();
				}
			}

			@Override
			public void error(final Exception e) {
				if ( Weltaren.verbose ) Log.i(TAG, "doGetJSON error: " + e.getLocalizedMessage());
				// A failed request is not retried: it ends the poll with a server error.
				pointsListener.onError(WeltarenError.API_ERROR_SERVER);
				stopGetPoints();
			}
		});
	}

	private static boolean processResponseShouldStopTrying(final JSONObject json, final String appId, final String clientId, final String secretKey, final WeltarenGetPointsListener pointsListener) {

		boolean stopTrying = true;

		if ( Weltaren.verbose ) Log.i(TAG, "processResponseShouldStopTrying starting");

		final String points = json.optString("points");
		final String serverHash = json.optString("hash");
		// Recomputes the MD5 the server is expected to send, over appId + clientId + points +
		// secretKey; any difference, including altered points, is reported as fraud and ends the
		// poll.
		final String localVerificationHash = WeltarenUtils.md5(appId + clientId + points + secretKey);

		if ( !serverHash.equals(localVerificationHash) ) {
			pointsListener.onError(WeltarenError.API_ERROR_FRAUD);
		}
		else {
			// Example: points "-1" reports 0 and stops, "0" keeps trying, and "12.5" delivers 12.5
			// and stops.
			if ( Double.valueOf(points).doubleValue() == SERVER_RESPONSE_STOP_TRYING) {
				pointsListener.onPointsRetrieved(0d);
			}
			else if ( Double.valueOf(points).doubleValue() == SERVER_RESPONSE_NOT_YET_KEEP_TRYING ) {
				stopTrying = false;
			}
			else {
				pointsListener.onPointsRetrieved(Double.valueOf(points));
			}
		}

		return stopTrying;
	}

	private static boolean maxTimePassed() {
		// Compares the time elapsed since startGetPoints with 10 * 1000 = 10000 ms; at exactly
		// 10000 ms the limit has not yet passed.
		return ((System.currentTimeMillis() - sRequestStartTimeMillis) > (REQUEST_MAX_TOTAL_TIME_SECONDS * 1000));
	}

	private static void retryDelayed(final Activity parentActivity, final String appId, final String clientId, final String secretKey, final WeltarenGetPointsListener pointsListener) {

		// Allows a retry while sCurrentAttempt is 0 to 9, so 10 retries at most after the first
		// request.
		if ( sCurrentAttempt < REQUEST_MAX_RETRIES ) {

			sRetriesHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					sCurrentAttempt++;
					getPointsInternalExecute(parentActivity, appId, clientId, secretKey, pointsListener);
				}
			}, getNextRetryTime());
		}
	}

	/**
	 * Attempt n waits 100 * 1.5^n ms, truncated: 100, 150, 225 and 337 ms for n = 0 to 3; all ten
	 * delays together come to about 11.3 s, beyond the 10 s limit.
	 */
	private static long getNextRetryTime() {
		final double nextRetryDelay = REQUEST_INITIAL_RETRY_TIME_MILLIS * Math.pow(REQUEST_TIME_MULTIPLIER, sCurrentAttempt);
		if ( Weltaren.verbose ) Log.i(TAG, "getPoints sleeping for = " + (long) nextRetryDelay);
		return (long) nextRetryDelay;
	}

	public static void startGetPoints() {
		sGetPointsRunning = true;
		sCurrentAttempt = 0;
		sRequestStartTimeMillis = System.currentTimeMillis();
	}

	public static void stopGetPoints() {
		sGetPointsRunning = false;
	}

}
