package app.network;

import net.Network;
import net.RequestQueue;

import android.content.Context;

import java.io.File;

public abstract class RequestQueues {

	public static RequestQueue newQueue(Context context) {
		return newQueue(context, null);
	}

	private static RequestQueue buildQueue(Context context, Network network) {
		// The disk cache lives in a "volley" folder under the app cache directory; the queue is
		// started before it is returned.
		RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), network);
		requestQueue.start();
		return requestQueue;
	}

	public static RequestQueue newQueue(Context context, HttpStack stack) {
	    Network network;
	    // A null stack falls back to UrlHttpStack.
	    if (stack == null) {
	        network = new BasicNetwork(new UrlHttpStack());
	    } else {
	        network = new BasicNetwork(stack);
	    }
	    return buildQueue(context, network);
	}
}
