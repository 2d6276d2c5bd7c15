/*
 * Receives completion callbacks for one RestClient request and passes them to an
 * ApiHelper.OnComplete listener. processSuccessfulResult turns the response into a T held in
 * _storage, and success then reports that object or a failure when it is null. Because the
 * listener can be swapped through attach and detach, a listener attached after the request
 * finished is given the stored result. An optional OnRequestFinishedListener is told when the
 * request ends.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.DataUtils;
import com.roobit.android.restclient.RestClient;
import com.roobit.android.restclient.RestResult;

public class ApiRequestHandler<T> implements RestClient.OnCompletionListener
{
	private RestClient _client;
	//Listener can change due to service detached/attached
	private ApiHelper.OnComplete<T> _listener;

	/**
	 * Notified from processSuccessfulResult, success, failedWithError and attach when a stored
	 * result is replayed.
	 */
	private OnRequestFinishedListener _requestFinishedListener = null;

	public void setOnRequestFinishedListener(OnRequestFinishedListener listener){
		_requestFinishedListener = listener;
	}

	private Class<T> _type;

	private int _tag;

	public ApiRequestHandler(RestClient client, ApiHelper.OnComplete<T> listener, Class<T> type){
		this(client, listener, type, 0);
	}

	public ApiRequestHandler(RestClient client, ApiHelper.OnComplete<T> listener, Class<T> type, int tag){
		_client = client;
		_listener = listener;
		_type = type;
		_tag = tag;
	}

	/**
	 * When a result is already stored, the new listener receives it at once and the finished
	 * listener is told. The stored response text is then cleared, while _storage is kept.
	 */
	public void attach(ApiHelper.OnComplete<?> listener){
		_listener = (ApiHelper.OnComplete<T>) listener;
		if (_storage != null){
			_listener.onSuccess(_storage, _result, this);
			if (_requestFinishedListener != null){
				_requestFinishedListener.requestFinished(this);
			}
			_result.setResponse(null);
		}
	}

	/**
	 * With shouldCancel, the request is stopped and the current listener gets onCancel. In every
	 * case the listener is dropped, so later results are kept only in _storage until attach.
	 */
	public void detach(boolean shouldCancel){
		if (shouldCancel){
			_client.cancelRequest();
			_listener.onCancel(this);
		}
		_listener = null;
	}

	public Class<T> getType(){
		return _type;
	}

	public int getRequestTag(){
		return _tag;
	}

	public void setRequestTag(int tag){
		_tag = tag;
	}

	public RestClient getClient(){
		return _client;
	}

	/**
	 * The inflated response. It stays null when inflation fails, and success then reports
	 * onFailure instead.
	 */
	private T _storage = null;
	private RestResult _result = null;

	/**
	 * A parse exception is printed and swallowed, which leaves _storage null so success treats the
	 * request as failed.
	 */
	public void processSuccessfulResult(RestClient client, RestResult result){
		try{
			_storage = DataUtils.inflate(result.getResponse(), _type);
			_result = result;
		}
		catch (Exception e){
			e.printStackTrace();
		}

		if (_requestFinishedListener != null){
			_requestFinishedListener.requestFinished(this);
		}
	}

	@Override
	public void success(RestClient client, RestResult result) {
		// Nothing reaches a detached listener here; the stored object stays available for attach.
		if (_listener != null){
			if (_storage != null){
				_result = result;
				_listener.onSuccess(_storage, _result, this);
			}
			else {
				_listener.onFailure(result.getResponseCode(), result.getResponse(), this);
			}
		}
		
		if (_requestFinishedListener != null){
			_requestFinishedListener.requestFinished(this);
		}
		// The raw response is released after delivery; only the inflated object and the result's
		// other fields remain.
		result.setResponse(null);
	}

	@Override
	public void failedWithError(RestClient client, int resultCode, RestResult result) {
		if (_listener != null){
			_listener.onFailure(resultCode, result.getResponse(), this);
		}

		if (_requestFinishedListener != null){
			_requestFinishedListener.requestFinished(this);
		}
		result.setResponse(null);
	}

	public interface OnRequestFinishedListener {
		public void requestFinished(ApiRequestHandler<?> listener);
	}
}
