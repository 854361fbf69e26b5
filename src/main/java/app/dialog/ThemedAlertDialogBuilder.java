/*
 * Builds a themed AlertDialog by wrapping an AlertDialog.Builder: each setter forwards to that
 * builder and ORs a bit into b, and o and p later test some of those bits for padding and list
 * choice mode. The constructor turns non-positive theme codes into delete or confirm styling for
 * the positive button. a creates the dialog, lets o pad the custom view and set a dim amount, sets
 * an IME-animation flag on the window by reflection, and registers the dialog with ConfigMonitor.
 * p styles the three buttons by ROM version and theme state and sets up single- or multi-choice
 * list behaviour.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.display.util.DensityUtils;
import app.display.util.FontUtils;
import app.display.util.GlobalThemeUtils;
import app.display.util.LogUtils;
import app.display.util.RomVersionUtils;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.resmap.ConfigMonitor;
import com.torviria.resmap.attr.ParserUtil;
import com.vivo.widget.theme.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class ThemedAlertDialogBuilder extends com.torviria.widget.dialog.BaseDialogBuilder {
	
	/**
	 * Set only by the constructor, from theme codes -3 or -6 (delete) and -2 or -5 (confirm); p
	 * reads both to choose positive-button colours and backgrounds.
	 */
	private boolean deleteButton = false;
	private boolean okButton = false;
	/**
	 * The same array object the caller passed to i; the click listener p installs writes each
	 * toggle back into it, so the caller's array follows the selection.
	 */
	private boolean[] checkedItems = null;
	/**
	 * Kept so g can replay the title into a custom title view that is created after m has run.
	 */
	private CharSequence titleText = null;
	/**
	 * Null until g inflates the title layout; once set, m writes titles into it instead of calling
	 * setTitle.
	 */
	private View customTitleView = null;
	private DialogInterface.OnMultiChoiceClickListener multiChoiceListener = null;
	private AlertDialog.Builder builder = null;
	
    public ThemedAlertDialogBuilder(Context context, int theme) {
		super(context, theme);
		a = 2;
		// Example: theme -3 sets deleteButton; on a supported platform theme stays -3, so the
		// builder is made without a theme. On other platforms the named style is looked up, and a
		// zero result from that lookup also falls back to the untheme'd builder.
		if (theme <= 0) {
			// negative theme values pick the delete or confirm styling of the positive button
			deleteButton = (theme == -3 || theme == -6);
			okButton = (theme == -2 || theme == -5);
			if (!DialogUtils.isSupportedPlatform()) {
				theme = d.getResources().getIdentifier("Theme.Minelin.Light.Dialog.Alert", "style", "vivo");
			}
		}
		if (theme > 0) {
			this.e = theme;
			builder = new AlertDialog.Builder(d, theme);
		} else {
			builder = new AlertDialog.Builder(d);
		}
	}

	/**
	 * The title layout comes from the theme attribute at indexTitle, with layoutTitle as the
	 * fallback when the theme leaves it unset.
	 */
	private void inflateCustomTitle() {
		// Read with no AttributeSet, so values come from the theme and the default style resource;
		// the array is recycled as soon as the id is taken.
		TypedArray a = d.obtainStyledAttributes(null, DialogStyleable.attrsAll, 0, DimenIds.defStyleRes);
		int customTitleViewId = a.getResourceId(DialogStyleable.indexTitle, DialogLayoutIds.layoutTitle);
		a.recycle();
		LayoutInflater inflater = LayoutInflater.from(d);
        customTitleView = inflater.inflate(customTitleViewId, null);
	}
	
	public ThemedAlertDialogBuilder setSingleChoiceAdapter(android.widget.ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
		// Bit 262144 makes p switch the list to CHOICE_MODE_SINGLE, unless the multi-choice bit is
		// also set.
		b |= 262144;
		builder = builder.setSingleChoiceItems(adapter, checkedItem, listener);
		return this;
	}
	
	@Override
	public ThemedAlertDialogBuilder l(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		b |= 262144;
		// The row layout comes from indexListItem, falling back to the single-choice row layout.
		TypedArray a = d.obtainStyledAttributes(null, DialogStyleable.attrsAll, 0, DimenIds.defStyleRes);
		int checkedItemViewId = a.getResourceId(DialogStyleable.indexListItem, DialogLayoutIds.layoutCheckedItem);
		a.recycle();
		// Items are copied into an ArrayList because the list from Arrays.asList is fixed-size and
		// ArrayAdapter's add or remove would throw on it; getView re-applies the normal font
		// weight on every call because rows are recycled.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(b(), checkedItemViewId, android.R.id.text1, new ArrayList(Arrays.asList(items))) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView)view.findViewById(android.R.id.text1);
				FontUtils.applyNormalWeight(tv);
				return view;
			}
		};
		return setSingleChoiceAdapter(adapter, checkedItem, listener);
	}
	
	@Override
	public ThemedAlertDialogBuilder m(CharSequence title) {		
		b |= 1;
		titleText = title;
		// If g already built the custom title, the text goes into its title TextView, which is
		// made visible and semi-bold, and that view is installed again as the custom title.
		if (customTitleView != null) {
			int textViewId = DialogViewIds.idTitle;
			((TextView)customTitleView.findViewById(textViewId)).setText(title);
			customTitleView.findViewById(textViewId).setVisibility(View.VISIBLE);
			FontUtils.applySemiBoldWeight((TextView)customTitleView.findViewById(textViewId));
			builder = builder.setCustomTitle(customTitleView);
		} else {
			builder = builder.setTitle(title);
		}
		return this;
	}
	
	@Override
	public ThemedAlertDialogBuilder n(View view) {
		b |= 524288;
        // Any view other than f is wrapped in a full-width vertical LinearLayout with side padding
        // and content bottom padding; f itself is set as is, and o applies its padding separately.
        if (f != view) {
            LinearLayout linearLayout = new LinearLayout(d);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            int ldf = OverlayOwner.defaultSidePadding;
            ParserUtil.setViewPadding(linearLayout, ldf, ldf, ldf, OverlayOwner.defaultContentBottomPadding);
            linearLayout.addView(view);
            builder = builder.setView(linearLayout);
        } else {
			builder = builder.setView(view);
		}
		return this;
	}
	
	@Override
	public void o(Dialog alertDialog) {
		super.o(alertDialog);
		if (f != null) {
			if (!e()) {
				TypedArray a = d.obtainStyledAttributes(null, DialogStyleable.attrsAll, 0, DimenIds.defStyleRes);
				int paddingTop = 0;
				int paddingBottom = 0;
				// Bit 8192 selects the large top padding and indexPaddingBottom; otherwise
				// indexPaddingTop and indexPaddingEnd give top and bottom, each falling back to an
				// OverlayOwner default when the theme leaves it unset.
				if ((b & 8192) == 8192) {
					paddingTop = a.getResourceId(
							DialogStyleable.indexLargePaddingTop,
							OverlayOwner.defaultLargeTopPadding);
					paddingBottom = a.getResourceId(
							DialogStyleable.indexPaddingBottom,
							OverlayOwner.defaultLargeBottomPadding);
				} else {
					paddingTop = a.getResourceId(
							DialogStyleable.indexPaddingTop,
							OverlayOwner.defaultTopPadding);
					paddingBottom = a.getResourceId(
							DialogStyleable.indexPaddingEnd,
							OverlayOwner.defaultBottomPadding);
				}
				a.recycle();
				int ldf = OverlayOwner.defaultSidePadding;
				// When f() is true the top padding equals the side padding instead of the theme
				// value.
				ParserUtil.setViewPadding(f, ldf, f() ? ldf : paddingTop, ldf, paddingBottom);
			}
		}
		// Only a zero dim amount is replaced, so a value the theme or caller already set is kept;
		// the result of VThemeIconUtils.r picks 0.6 over 0.3.
		if (alertDialog.getWindow().getAttributes().dimAmount == 0) {
			alertDialog.getWindow().setDimAmount(VThemeIconUtils.r(b()) ? 0.6f : 0.3f);
		}
	}

	@Override
	public void p(Dialog alertDialog) {
		super.p(alertDialog);
		// Any exception, for example from a null button, is logged and skips the remaining
		// styling, including the list setup at the end.
		try {
			if (alertDialog instanceof AlertDialog) {
				
				int btnColorId = 0;
				// btnColorId stays 0 unless the flag is enabled and the global theme resolves the
				// named colour.
				if (DialogUtils.isFlagEnabled(d)) {
					btnColorId = GlobalThemeUtils.getResourceId(d,
							"dialog_btn_text_normal_light", "color", "vivo");
				}
				if (RomVersionUtils
						.getMergedRomVersion(b()) >= 13.0f) {
					// Themed-colour path; btnColorId is 0 here, so every btnColorId ternary in
					// this branch picks color.
					if (VThemeIconUtils.m
							&& btnColorId == 0
							&& (!VThemeIconUtils.e() || !VThemeIconUtils
									.s())) {
						int color = VThemeIconUtils.n(d);
						if (okButton || deleteButton) {
							if (deleteButton) {
								((AlertDialog) alertDialog)
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setTextColor(
												b().getResources()
														.getColor(
																R.color.minelin_alert_dialog_btn_del));
								((AlertDialog) alertDialog)
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setBackground(
												b().getResources()
														.getDrawable(
																R.drawable.minelin_alert_dialog_btn_background_del));
							} else {
								((AlertDialog) alertDialog)
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setTextColor(color);
								// This local d shadows the field d until the end of the block, so
								// d below means the drawable; a GradientDrawable gets a 3 dp
								// stroke in the theme colour before it becomes the positive
								// button's background.
								Drawable d= b().getResources()
										.getDrawable(
												R.drawable.minelin_alert_dialog_btn_background_ok);
								if(d instanceof GradientDrawable){
									((GradientDrawable)d).setStroke(DensityUtils.dpToPxSystem(3.0f), color); 
								}
								((AlertDialog) alertDialog)
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setBackground(
												d);
							}
							((AlertDialog) alertDialog)
									.getButton(DialogInterface.BUTTON_NEGATIVE)
									.setTextColor(
											b().getResources()
													.getColor(
															R.color.minelin_alert_dialog_btn_cancel));
							((AlertDialog) alertDialog)
									.getButton(DialogInterface.BUTTON_NEUTRAL)
									.setTextColor(
											b().getResources()
													.getColor(
															R.color.minelin_alert_dialog_btn_cancel));
						} else {
							((AlertDialog) alertDialog)
									.getButton(DialogInterface.BUTTON_POSITIVE)
									.setTextColor(((btnColorId != 0)? d.getResources().getColor(btnColorId) : color));
							((AlertDialog) alertDialog)
									.getButton(DialogInterface.BUTTON_NEGATIVE)
									.setTextColor(((btnColorId != 0)? d.getResources().getColor(btnColorId) : color));
							((AlertDialog) alertDialog)
									.getButton(DialogInterface.BUTTON_NEUTRAL)
									.setTextColor(((btnColorId != 0)? d.getResources().getColor(btnColorId) : color));
						}
					} else {
						// Fixed resource colour path: confirm or delete gets its matching colour
						// and background plus medium weight, and negative and neutral get the
						// cancel colour; a plain dialog only gets normal weight on the positive
						// button and keeps its default colours.
						if (okButton || deleteButton) {
							if (deleteButton) {
								((AlertDialog) alertDialog)
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setTextColor(
												b().getResources()
														.getColor(
																R.color.minelin_alert_dialog_btn_del));
								((AlertDialog) alertDialog)
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setBackground(
												b().getResources()
														.getDrawable(
																R.drawable.minelin_alert_dialog_btn_background_del));
							} else {
								((AlertDialog) alertDialog)
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setTextColor(
												b().getResources()
														.getColor(
																R.color.minelin_alert_dialog_btn_ok));
								((AlertDialog) alertDialog)
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setBackground(
												b().getResources()
														.getDrawable(
																R.drawable.minelin_alert_dialog_btn_background_ok));
							}
							FontUtils
									.applyMediumWeight((((AlertDialog) alertDialog)
											.getButton(DialogInterface.BUTTON_POSITIVE)));
							((AlertDialog) alertDialog)
									.getButton(DialogInterface.BUTTON_NEGATIVE)
									.setTextColor(
											b().getResources()
													.getColor(
															R.color.minelin_alert_dialog_btn_cancel));
							((AlertDialog) alertDialog)
									.getButton(DialogInterface.BUTTON_NEUTRAL)
									.setTextColor(
											b().getResources()
													.getColor(
															R.color.minelin_alert_dialog_btn_cancel));
						} else {
							FontUtils
									.applyNormalWeight((((AlertDialog) alertDialog)
											.getButton(DialogInterface.BUTTON_POSITIVE)));
						}
					}
				} else {
					// ROM versions below 13: okButton has no effect here, only deleteButton
					// changes the positive colour, and negative and neutral use btnColorId when
					// set, else the theme colour.
					int color = VThemeIconUtils.n(this.d);
					if (deleteButton) {
						((AlertDialog) alertDialog)
								.getButton(DialogInterface.BUTTON_POSITIVE)
								.setTextColor(
										b().getResources().getColor(
												R.color.minelin_alert_dialog_btn_del));
					} else {
						((AlertDialog) alertDialog)
								.getButton(DialogInterface.BUTTON_POSITIVE)
								.setTextColor(color);
					}
					((AlertDialog) alertDialog).getButton(
							DialogInterface.BUTTON_NEGATIVE).setTextColor(
							((btnColorId != 0)? d.getResources().getColor(btnColorId) : color));
					((AlertDialog) alertDialog).getButton(
							DialogInterface.BUTTON_NEUTRAL).setTextColor(
							((btnColorId != 0)? d.getResources().getColor(btnColorId) : color));
				}
	
				// Multi-choice is tested first, so if both list bits are set the multiple mode
				// wins.
				if ((b & 131072) == 131072) {
					final ListView listView = ((AlertDialog) alertDialog)
							.getListView();
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					// A null checkedItems is skipped; otherwise this assumes the array is no
					// shorter than the list.
					for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
						// Only true entries are applied, since every row starts unchecked.
						if (checkedItems[i]) {
							listView.setItemChecked(i, checkedItems[i]);
						}
					}
					if (multiChoiceListener != null) {
						// Example: with checkedItems {false, true}, tapping row 0 lets the
						// ListView toggle it, the array becomes {true, true}, and the listener
						// receives (dialog, 0, true); with no multiChoiceListener, no click
						// listener is installed and the array is not updated.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView parent, View view,
									int position, long id) {
								if (checkedItems != null)
									checkedItems[position] = listView
											.isItemChecked(position);
								multiChoiceListener
										.onClick(alertDialog, position, listView
												.isItemChecked(position));
							}
						});
					}
				} else if ((b & 262144) == 262144) {
					((AlertDialog) alertDialog).getListView().setChoiceMode(
							ListView.CHOICE_MODE_SINGLE);
				}
			}
		} catch (Throwable e) {
			LogUtils.logError("error = " + e.toString());
		}
	}
	
	@Override
	public AlertDialog a() {
        // o runs right after create, so padding and dim are set before the caller shows the
        // dialog; w becomes the show listener.
        AlertDialog alertDialog = builder.create();
		o(alertDialog);
		applyImeAnimationFix(alertDialog);
		alertDialog.setOnShowListener(w);
		ConfigMonitor monitor = ConfigMonitor.get();
		monitor.onDialogCreate(alertDialog);
		return alertDialog;
	}

	/**
	 * Sets the boolean field fixImeAnimForPad on the window's LayoutParams by reflection;
	 * getDeclaredField searches only the runtime class itself, so if that class lacks the field
	 * the exception is logged and nothing changes.
	 */
	public void applyImeAnimationFix(Dialog dialog) {
		WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
		Class<?> clazz = attrs.getClass();
		Field field;
		try {
			field = clazz.getDeclaredField("fixImeAnimForPad");
			field.setAccessible(true);
			field.set(attrs, true);
		} catch (Exception e) {
			LogUtils.logError("Exception in fixImeAnimForPad");
		}
	}


	@Override
	public ThemedAlertDialogBuilder g(Drawable icon) {
		b |= 2;
        // The first call inflates the title layout and replays any title m stored, so title and
        // icon share the custom view; later calls reuse that view.
        if (customTitleView == null) {
			inflateCustomTitle();
			if (titleText != null) {
				m(titleText);
			}
		}
        ((ImageView)customTitleView.findViewById(android.R.id.icon)).setImageDrawable(icon);
        customTitleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        builder = builder.setCustomTitle(customTitleView);
        return this;
	}
	
	@Override
	public ThemedAlertDialogBuilder h(CharSequence message) {		
		b |= 16;
		builder = builder.setMessage(message);
		return this;
	}


	@Override
	public ThemedAlertDialogBuilder i(CharSequence[] items,
			boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listener) {
		// Bit 131072 makes p switch to multiple choice mode and install the click listener that
		// uses the two fields stored here.
		b |= 131072;
		this.checkedItems = checkedItems;
		this.multiChoiceListener = listener;
		TypedArray a = d.obtainStyledAttributes(null, DialogStyleable.attrsAll, 0, DimenIds.defStyleRes);
		int multichoiceListItem = a.getResourceId(
				DialogStyleable.indexMultiChoiceItem,
				DialogLayoutIds.layoutListItem);
		a.recycle();
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(
				d, multichoiceListItem, android.R.id.text1,
				new ArrayList(Arrays.asList(items))) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Only true entries mark the row checked, and the row text gets the normal weight
				// only when checkedItems is non-null.
				if (ThemedAlertDialogBuilder.this.checkedItems
						!= null) {
					CheckedTextView text = (CheckedTextView) view
							.findViewById(android.R.id.text1);
					FontUtils.applyNormalWeight(text);
					if (ThemedAlertDialogBuilder.this.checkedItems[position]) {
						if (text != null)
							text.setChecked(true);
					}
				}
				return view;
			}
		};
		// No builder click listener is given; p attaches the item click handling to the ListView
		// instead.
		builder = builder.setAdapter(adapter, null);
		return this;
	}

	@Override
	public ThemedAlertDialogBuilder j(CharSequence text, final DialogInterface.OnClickListener listener) {
		b |= 2097152;
		builder = builder.setNegativeButton(text, listener);
		return this;
	}

	@Override
	public ThemedAlertDialogBuilder k(CharSequence text, final DialogInterface.OnClickListener listener) {
		b |= 1048576;
		builder = builder.setPositiveButton(text, listener);
		return this;
	}
}
