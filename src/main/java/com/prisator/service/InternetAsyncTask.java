/*
 * Runs one server request off the main thread and reports the outcome by local broadcast.
 * setEventAction picks the request by event code and sets the broadcast action. Only code 206 does
 * any work: it fetches a week chart, from the emulator for demo users or from the server
 * otherwise, and stores it in RemotoOptions. Unless the task is cancelled, onPostExecute then
 * sends the Response under EXTRA_RESPONSE.
 */
package com.prisator.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.prisator.entity.RemotoOptions;
import com.prisator.entity.WeekChart;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.util.Log;

public class InternetAsyncTask extends AsyncTask<String, Integer, Integer> {
	private Context context;
	private Response response;
	private int event;
	private String action;
	private RemotoOptions remotoOptions;
	private long extraLastSyncDate;

	
	public InternetAsyncTask(Context context) {
		Log.d("Internet AsyncTask");
		this.context = context;
		remotoOptions = RemotoOptions.getInstance(context);
		RemotoServiceEmulator.INSTANCE.setContext(context);
	}

	public void setExtraLastSyncDate(long extraLastSyncDate) {
		this.extraLastSyncDate = extraLastSyncDate;
	}

	/**
	 * Must be called before execute. An unset event is 0, which falls to the default case and
	 * broadcasts a null response.
	 */
	public void setEventAction(int event, String action){
		this.event = event;
		this.action = action;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
        switch (event) {
		// week chart request
		case 206:
        	// Starts as an error, so a thrown exception below still broadcasts a failure; the demo
        	// branch sets status 200 before calling the emulator.
        	response = new Response(Response.ErrorType.UNKNOWN_ERROR);
        	try {
        		WeekChart weekChart = null;
        		if(remotoOptions.isDemoUser()){
        			response = new Response(200);
        			weekChart = RemotoServiceEmulator.INSTANCE.getGraphs(extraLastSyncDate);
        		} else {
		        	Request request = new Request(RequestMethod.GET, Method.WEEK_CHART, true);
					// The timestamp is wrapped as /Date(n)/, so 1500 is sent as /Date(1500)/.
					request.addUrlParam("DateTime", "/Date("+String.valueOf(extraLastSyncDate)+")/");
					response = Server.sendRequest(request);
					weekChart = response.getResponseObjectOfType(WeekChart.class);
        		}

				Log.logLongText(weekChart == null ? "weekChart = NULL" : weekChart.toString());
				// Clears the stored chart first, so a null result leaves no earlier chart in
				// place.
				remotoOptions.setWeekChart(null);
				if(weekChart != null){
					remotoOptions.setWeekChart(weekChart);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
    	default:
    		break;
		}
        // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so no broadcast is sent.
        if (!isCancelled()) {
            return event;
        }
        return null;
	}

	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
        // Receivers registered for the action given to setEventAction get the response.
        Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		broadcastIntent.putExtra("EXTRA_RESPONSE", response);
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
		
	}


	@Override
	protected void onCancelled(Integer result) {
		super.onCancelled(result);
	}

	
}
