/*
 * Carries one background task's outcome: handlers test the error first and read the data only when
 * the error is null.
 */
package it.mivatra.helper.delegate;

public class NLResponse<T> {

	private T _data;
	private Exception _error;

	public Exception getError() {
		return _error;
	}
	public void setError(Exception value) {
		_error = value;
	}

	public T getData() {
		return _data;
	}
	public void setData(T value) {
		_data = value;
	}
}
