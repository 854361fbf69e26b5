/*
 * Builds Volley request queues that are already started and use a disk cache in a "volley" folder
 * under the app cache directory. newQueue picks the HTTP stack and wraps it in BasicNetwork, then
 * buildQueue creates and starts the queue.
 */
package app.network;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import android.content.Context;

import java.io.File;

public abstract class RequestQueues {

	public static RequestQueue newQueue(Context context) {
		return newQueue(context, null);
	}

	private static RequestQueue buildQueue(Context context, Network network) {
		RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), network);
		// start() launches the cache and network dispatcher threads, so the returned queue
		// processes requests at once.
		requestQueue.start();
		return requestQueue;
	}

	public static RequestQueue newQueue(Context context, HttpStack stack) {
	    Network network;
	    // A null stack falls back to HurlStack.
	    if (stack == null) {
	        network = new BasicNetwork(new HurlStack());
	    } else {
	        network = new BasicNetwork(stack);
	    }
	    return buildQueue(context, network);
	}
}
