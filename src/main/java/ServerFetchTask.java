/*
 * Downloads the server list over HTTP on the thread that runs it, parses and saves the list, then
 * passes it to callback. A non-200 response or an I/O failure instead shows the updateServerError
 * message and calls errorCallback with null.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ServerFetchTask implements Runnable {

	private final Callback callback;

	private final Callback errorCallback;

	ServerFetchTask(final Callback callback, final Callback errorCallback) {
		this.callback = callback;
		this.errorCallback = errorCallback;
	}

	public final void run() {
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		try {
			(httpConnection = (HttpConnection) Connector
					.open(Network.serverListUrl + "?"
							+ System.currentTimeMillis())).setRequestMethod("GET");
			httpConnection.setRequestProperty("Content-Type", "//text plain");
			httpConnection.setRequestProperty("Connection", "close");

			if (httpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
				String text = "";
				inputStream = httpConnection.openInputStream();
				int length;
				// When the length is unknown (-1), the body is not read and an empty string is
				// parsed.
				if ((length = (int) httpConnection.getLength()) != -1) {
					final byte[] body = new byte[length];
					// read() may return fewer bytes than requested
					int total = 0;
					while (total < length) {
						final int count = inputStream.read(body, total, length - total);
						if (count < 0) {
							// The stream ended early, so only the bytes read so far are kept.
							break;
						}
						total += count;
					}
					text = new String(body, 0, total);
				}
				Network.parseServerList(text);
				LoginScreen.saveServers();
				if (callback != null) {
					callback.onEvent(Network.serverList);
				}

				// Returning skips the error path; the finally block still closes both resources.
				return;
			}
		} catch (IOException e1) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (httpConnection != null) {
					httpConnection.close();
				}
			} catch (IOException e) {
			}
		}

		Dialogs.showMessage(TextResources.lookup("updateServerError"));

		if (errorCallback != null) {
			errorCallback.onEvent(null);
		}
	}
}
