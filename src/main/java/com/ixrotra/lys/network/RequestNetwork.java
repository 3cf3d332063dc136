/*
 * Runs one request off the main thread and reports back through optional callbacks. send starts
 * the AsyncTask, executeRequest runs in the background, and onPostExecute then calls either
 * successCall or errorCall.
 */
package com.ixrotra.lys.network;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

public abstract class RequestNetwork extends AsyncTask<Void, Void, String>
{
	private String errorMessage = null;
	private String result = null;
	public Callable<Void> successCall;
	public Callable<Void> errorCall;
	public Object target;

	public RequestNetwork()
	{
	}

	public String getResult()
	{
		return this.result;
	}

	public String getError()
	{
		return this.errorMessage;
	}

	/**
	 * AsyncTask runs an instance only once, so each RequestNetwork can be sent a single time.
	 */
	public void send()
	{
		this.execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return this.executeRequest();

		} catch (Exception e) {
			e.printStackTrace();
			// The message is kept so that onPostExecute, seeing the null return, reports this text
			// rather than the generic one.
			this.errorMessage = e.toString();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		try {
			// A null return counts as failure even when no exception was thrown; in that case the
			// error becomes "Null result".
			if(result == null)
			{
				if(this.errorMessage == null)
					this.errorMessage = "Null result";

				if(this.errorCall != null)
				{
					this.errorCall.call();
				}
			}
			else
			{
				if(this.successCall != null)
				{
					// The result is stored only when a success callback exists, so getResult stays
					// null if none was set.
					this.result = result;
					this.successCall.call();
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			this.errorMessage = e.getMessage();
		}
	}

	protected abstract String executeRequest() throws Exception;
}
