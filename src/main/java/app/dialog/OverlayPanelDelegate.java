/*
 * Connects a scroll container to a ScrollbarOverlay panel built through OverlayBuilder, forwarding
 * dismiss, offset, touch, bounds and interaction calls to it. The base constructor builds the
 * panel by calling createPanel, and this constructor then casts the result into scrollPanel. If
 * building or casting fails, scrollPanel stays null and every forwarding method does nothing, with
 * onTouchEvent reporting false. ScrollCallback gives the overlay the host's scroll metrics and
 * scrolls the host on its behalf.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import app.overlay.OverlayBuilder;
import app.overlay.ScrollbarOverlay;
import app.overlay.OverlayFilter;
import com.torviria.widget.dialog.VCustomScrollView;

public class OverlayPanelDelegate extends PanelDelegate {

	/**
	 * The null initializer runs after the base constructor returns, so createPanel must not store
	 * into this field; the value is set from panel just below.
	 */
	private ScrollbarOverlay scrollPanel = null;
	public OverlayPanelDelegate(ViewGroup scrollView) {
		super(scrollView);
		
		try {
			scrollPanel = (ScrollbarOverlay) panel;
		} catch (Throwable e) {
			
		}
	}

	@Override
	public Object getPanel() {
		return scrollPanel;
	}
	
	@Override
	protected Object createPanel(ViewGroup host) {
		// Runs inside the base constructor, before this class's fields are initialized; builds an
		// overlay with zero padding, no animation, touch enabled and no focus, and any failure
		// yields null.
		try {
			ScrollbarOverlay scrollPanelCreate = new OverlayBuilder(host)
				.setPadding(0, 0, 0, 0)
				.setScrollHost(new ScrollCallback(host))
				.build();
			scrollPanelCreate.setAnimating(false);
			scrollPanelCreate.setInteractive(true);
			scrollPanelCreate.setFocusable(false);
			return scrollPanelCreate;
		} catch (Throwable e) {
			
		}
		return null;
	}

	@Override
	public void dismiss() {
		if (scrollPanel != null) {
			scrollPanel.dismiss();
		}
	}

	@Override
	public void setOffset(float position) {
		if (scrollPanel != null) {
			scrollPanel.setOffset(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scrollPanel != null) {
			return scrollPanel.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public void updateBounds(int top, int bottom, int verticalMax, int maxOverscroll) {
		// Only bottom and maxOverscroll reach the overlay; top and verticalMax are not passed on.
		if (scrollPanel != null) {
			scrollPanel.updateBounds(bottom, maxOverscroll);
		}
	}

	@Override
	public void setInteractive(boolean newInteractive) {
		if (scrollPanel != null) {
			scrollPanel.setInteractive(newInteractive);
		}
	}
	
	/**
	 * Lets the overlay scroll the host and read its scroll metrics; every metric is 0 unless the
	 * host is a VCustomScrollView, the label is null, and both listener setters do nothing.
	 */
	private static class ScrollCallback implements ScrollbarOverlay.ScrollHost {
		private final ViewGroup host;
		
		public ScrollCallback(ViewGroup host) {
			this.host = host;
		}

		@Override
		public void scrollBy(int x, int y) {
			host.scrollBy(x, y);
		}

		@Override
		public int getVerticalOffset() {
			if (host instanceof VCustomScrollView) {
				return ((VCustomScrollView) host).getVerticalScrollOffset();
			}
			return 0;
		}

		@Override
		public int getVerticalRange() {
			if (host instanceof VCustomScrollView) {
				return ((VCustomScrollView) host).getVerticalScrollRange();
			}
			return 0;
		}

		@Override
		public int getHorizontalOffset() {
			if (host instanceof VCustomScrollView) {
				return ((VCustomScrollView) host).getHorizontalScrollOffset();
			}
			return 0;
		}

		@Override
		public int getHorizontalRange() {
			if (host instanceof VCustomScrollView) {
				return ((VCustomScrollView) host).getHorizontalScrollRange();
			}
			return 0;
		}

		@Override
		public int getHorizontalExtent() {
			if (host instanceof VCustomScrollView) {
				return ((VCustomScrollView) host).getHorizontalScrollOExtent();
			}
			return 0;
		}

		@Override
		public int getVerticalExtent() {
			if (host instanceof VCustomScrollView) {
				return ((VCustomScrollView) host).getVerticalScrollExtent();
			}
			return 0;
		}

		@Override
		public CharSequence getLabel() {
			return null;
		}
		
		@Override
		public ViewGroupOverlay getOverlay() {
			return host.getOverlay();
		}

		@Override
		public void setScrollEndListener(Runnable runnable) {
		}
		@Override
		public void setTouchInterceptor(OverlayFilter filter) {
		}
	}
}
