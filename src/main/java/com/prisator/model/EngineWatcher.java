/*
 * Polls the server for whether the engine of the vehicle with the given VIN is running, and tells
 * registered listeners. startWatching runs the first request at once. Each finished request,
 * whether it succeeded or not, posts the next one on the main-thread handler 5000 ms later, so
 * requests repeat until stopWatching removes the pending post and cancels the running task.
 * Listeners hear when each poll starts and finishes, and hear of a status change only when the
 * parsed status differs from the last one.
 */
package com.prisator.model;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.util.Locator;
import com.prisator.util.Log;
import com.prisator.util.Observer;
import com.prisator.util.ParseUtils;

import java.util.Locale;

public class EngineWatcher
{
	public enum EngineStatus
	{
		RUNNING, STOPPED, UNKNOWN
	}

	public interface OnEngineStatusListener
	{
		public void onEngineStatusUpdateStarted();
		public void onEngineStatusUpdateFinished(long delay);
		public void onEngineStatusChanged(EngineStatus status);
	}

	private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	private EngineStatus engineStatus = EngineStatus.UNKNOWN;
	private String vin;
	private boolean watching;
	private UpdateStatusTask currentTask;
	/**
	 * Removing its own pending posts first keeps at most one run scheduled, whether it was started
	 * directly or by the delayed post.
	 */
	private Runnable startStatusRequest = new Runnable()
	{		
		@Override
		public void run()
		{
			mainThreadHandler.removeCallbacks(this);
			
			currentTask = new UpdateStatusTask();
			currentTask.execute();
		}
	};
	
	private Observer<OnEngineStatusListener> engineStatusObserver = new Observer<EngineWatcher.OnEngineStatusListener>();
	
	public EngineWatcher(String vin)
	{
		this.vin = vin;
	}
	
	public EngineStatus getEngineStatus()
	{
		return engineStatus;
	}
	
	/**
	 * Ignored while already watching, so repeated calls do not start parallel poll loops. The
	 * first task is executed on the calling thread.
	 */
	public void startWatching()
	{
		if (!watching)
		{
			watching = true;
			startStatusRequest.run();
		}
	}
	
	public void stopWatching()
	{
		if (watching)
		{
			watching = false;
			mainThreadHandler.removeCallbacks(startStatusRequest);
			
			if (currentTask != null)
			{
				currentTask.cancel(true);
				currentTask = null;
			}
		}
	}
	
	public Observer<OnEngineStatusListener> getEngineStatusObserver()
	{
		return engineStatusObserver;
	}
	
	private class UpdateStatusTask extends AsyncTask<Void, Void, Response>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			for (OnEngineStatusListener listener : engineStatusObserver.getListeners())
			{
				listener.onEngineStatusUpdateStarted();
			}
		}
		
		@Override
		protected Response doInBackground(Void... params)
		{
			double lat = 0;
			double lon = 0;
			double acc = 0;
			
			// Without a current location, the request sends zeros for latitude, longitude and
			// accuracy.
			Location location = Locator.getInstance().getCurrentLocation();
			if (location != null)
			{
				lat = location.getLatitude();
				lon = location.getLongitude();
				acc = location.getAccuracy();
			}
			
			Request request = new Request(RequestMethod.GET, Method.CHECK_ENGINE, false);
			request.addUrlParam("Vin", vin);
			// Locale.US fixes the decimal point and %f gives six decimals, so 55.75 is sent as
			// "55.750000".
			request.addUrlParam("Lat", String.format(Locale.US, "%f", lat));
			request.addUrlParam("Lon", String.format(Locale.US, "%f", lon));
			request.addUrlParam("Acc", String.format(Locale.US, "%f", acc));

			return Server.sendRequest(request);
		}
		
		@Override
		protected void onPostExecute(Response result)
		{
			super.onPostExecute(result);
			if (result.isSuccessful())
			{
				try
				{
					// Any failure reading IsEngineRunning counts as a failed poll and leaves the
					// status unchanged.
					EngineStatus newEngineStatus = ParseUtils.objToBoolean(result.getResponseObject().get("IsEngineRunning")) ? EngineStatus.RUNNING : EngineStatus.STOPPED;
					if (engineStatus != newEngineStatus)
					{
						engineStatus = newEngineStatus;
						for (OnEngineStatusListener listener : engineStatusObserver.getListeners())
						{
							listener.onEngineStatusChanged(engineStatus);
						}
					}
					onUpdateComplete(true);
				} catch (Exception ex)
				{
					Log.e("Failed to update engine status", ex);
					onUpdateComplete(false);
				}
			}
			else
			{
				onUpdateComplete(false);
			}
		}
		
		/**
		 * Schedules the next poll before notifying, so every listener is told the same 5000 ms
		 * delay that was posted.
		 */
		private void onUpdateComplete(boolean successfully)
		{
			final int mUpdateTimeoutMS = 5000;
			mainThreadHandler.postDelayed(startStatusRequest, mUpdateTimeoutMS);
			
			for (OnEngineStatusListener listener : engineStatusObserver.getListeners())
			{
				listener.onEngineStatusUpdateFinished(mUpdateTimeoutMS);
			}
		}
	}
}
