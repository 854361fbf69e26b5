package currency.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.calculator.util.CalculatorUtils;
import currency.data.CurrencyItem;
import com.vivo.calculator.R;

/**
 * Rows are CurrencyItem objects; a checked item is shown as a disabled header row, every other
 * item as a selectable row showing name and code.
 */
public class CurrencyListAdapter extends BaseAdapter implements SectionIndexer {
  private Context context;
  private LayoutInflater inflater;
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;
  private ArrayList items;

  public CurrencyListAdapter(Context paramContext, ArrayList paramArrayList)
  {
    this.inflater = LayoutInflater.from(paramContext);
    // The list is held by reference, not copied; changes made by the caller show up on the next
    // layout pass.
    this.items = paramArrayList;
    this.context = paramContext;
    this.prefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
    this.prefsEditor = this.prefs.edit();
  }

  /**
   * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
   */
  public void setItems(ArrayList paramArrayList)
  {
    this.items = paramArrayList;
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  public int getItemViewType(int paramInt)
  {
    int i;
    // Positions past the end, or a null list, fall back to the base type so the method never
    // throws here.
    if ((this.items != null) && (paramInt < this.items.size()))
    {
      // checked items use the header layout (type 0), the rest the item layout (type 1)
      if (((CurrencyItem) this.items.get(paramInt)).isChecked())
        i = 0;
      else
        i = 1;
    }
    else
      i = super.getItemViewType(paramInt);
    return i;
  }

  public int getPositionForSection(int paramInt)
  {
    // Every section maps to position 0, and each position is reported as its own section, with no
    // section labels.
    return 0;
  }

  public int getSectionForPosition(int paramInt)
  {
    return paramInt;
  }

  public Object[] getSections()
  {
    return new Object[0];
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    ItemViewHolder localItemViewHolder3;
    HeaderViewHolder localHeaderViewHolder3;
    // The view type decides which holder class the recycled view's tag holds; a type 0 view always
    // carries a HeaderViewHolder and a type 1 view an ItemViewHolder, so the casts below rely on
    // getViewTypeCount returning 2.
    int i = this.getItemViewType(paramInt);
    View localView1;
    View localView2;
    switch (i) {
      case 0:
        if (paramView == null) {
          localHeaderViewHolder3 = new HeaderViewHolder();
          // Inflated with a null parent, so the root's layout params from XML are not applied.
          localView2 = this.inflater.inflate(R.layout.currency_list_header, null);
          localHeaderViewHolder3.nameView = ((TextView) localView2.findViewById(R.id.currency_header));
          localView2.setTag(localHeaderViewHolder3);
          localView1 = localView2;
        }
        else {
          localHeaderViewHolder3 = (HeaderViewHolder) paramView.getTag();
          localView1 = paramView;
        }

        // build view //
        localHeaderViewHolder3.nameView.setText(((CurrencyItem) this.items.get(paramInt)).getCurrencyName());

        // set text color //
        if (CalculatorUtils.isMaterialYouEnabled(this.context)) {
          // Colours are set on every bind, not only on inflate, because a recycled view may have
          // been drawn before the theme setting changed.
          localHeaderViewHolder3.nameView.setTextColor(this.context.getColor(R.color.exchange_text_active_my));
        } else {
          localHeaderViewHolder3.nameView.setTextColor(this.context.getColor(R.color.exchange_text_active));
        }

        break;
      case 1:
        if (paramView == null) {
          localItemViewHolder3 = new ItemViewHolder();
          localView2 = this.inflater.inflate(R.layout.currency_list_item, null);
          localItemViewHolder3.nameView = ((TextView) localView2.findViewById(R.id.currency_name));
          localItemViewHolder3.valueView = ((TextView) localView2.findViewById(R.id.currency_code));
          localView2.setTag(localItemViewHolder3);
          localView1 = localView2;
        }
        else {
          localItemViewHolder3 = (ItemViewHolder) paramView.getTag();
          localView1 = paramView;
        }

        // build view //
        localItemViewHolder3.nameView.setText(((CurrencyItem) this.items.get(paramInt)).getCurrencyName());
        localItemViewHolder3.valueView.setText(((CurrencyItem) this.items.get(paramInt)).getCurrencyCode());

        // set text color //
        if (CalculatorUtils.isMaterialYouEnabled(this.context)) {
          localItemViewHolder3.nameView.setTextColor(this.context.getColor(R.color.exchange_text_active_my));
          localItemViewHolder3.valueView.setTextColor(this.context.getColor(R.color.currency_code_my));
        } else {
          localItemViewHolder3.nameView.setTextColor(this.context.getColor(R.color.exchange_text_active));
          localItemViewHolder3.valueView.setTextColor(this.context.getColor(R.color.currency_code));
        }

        break;
      default:
        // Not reached while getItemViewType only yields 0 or 1; the recycled view, possibly null,
        // is passed back unchanged.
        localView1 = paramView;
    }
    return localView1;
  }

  public int getViewTypeCount() {
    return 2;
  }

  public boolean isEnabled(int paramInt)
  {
    boolean isEnabled;
    // Header rows cannot be clicked or focused; unlike getItemViewType this has no bounds check
    // and throws past the end of the list.
    if (((CurrencyItem) this.items.get(paramInt)).isChecked())
      isEnabled = false;
    else
      isEnabled = super.isEnabled(paramInt);
    return isEnabled;
  }

  private class HeaderViewHolder
  {
    private TextView nameView;
  }

  private class ItemViewHolder
  {
    private TextView nameView;
    private TextView valueView;
  }
}
