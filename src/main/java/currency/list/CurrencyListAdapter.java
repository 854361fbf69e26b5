/*
 * Shows CurrencyItem rows in two layouts. Items whose checked flag is set are drawn as disabled
 * header rows that show only the name. The other items are drawn as rows with a name and a
 * currency code. getItemViewType picks the layout in getView, and getViewTypeCount tells the list
 * there are two types, so a recycled view comes back only for a row of its own type and its tag
 * holds the matching holder. Text colors depend on whether the Material You option is on.
 */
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

public class CurrencyListAdapter extends BaseAdapter implements SectionIndexer {
  private Context context;
  private LayoutInflater inflater;
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;
  /**
   * Expected to hold CurrencyItem objects and must not be null when the list asks for its count.
   */
  private ArrayList items;

  public CurrencyListAdapter(Context ctx, ArrayList currencyItems)
  {
    this.inflater = LayoutInflater.from(ctx);
    this.items = currencyItems;
    this.context = ctx;
    this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    this.prefsEditor = this.prefs.edit();
  }

  /**
   * Doesn't notify the list, so the caller must call notifyDataSetChanged to redraw.
   */
  public void setItems(ArrayList newItems)
  {
    this.items = newItems;
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  public long getItemId(int position)
  {
    // The position serves as the id, so ids change whenever items shift or setItems is called.
    return position;
  }

  public int getItemViewType(int position)
  {
    int viewType;
    // Falls back to the base adapter's type when there is no list or the position is past its end.
    if ((this.items != null) && (position < this.items.size()))
    {
      // checked items use the header layout (type 0), the rest the item layout (type 1)
      if (((CurrencyItem) this.items.get(position)).isChecked())
        viewType = 0;
      else
        viewType = 1;
    }
    else
      viewType = super.getItemViewType(position);
    return viewType;
  }

  /**
   * The section methods return fixed values and there are no sections, so the list shows no
   * section labels while scrolling.
   */
  public int getPositionForSection(int section)
  {
    return 0;
  }

  public int getSectionForPosition(int position)
  {
    return position;
  }

  public Object[] getSections()
  {
    return new Object[0];
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ItemViewHolder itemHolder;
    HeaderViewHolder headerHolder;
    // The type decides both which layout is inflated and which holder class convertView's tag must
    // hold.
    int viewType = this.getItemViewType(position);
    View rowView;
    View inflatedView;
    switch (viewType) {
      case 0:
        if (convertView == null) {
          headerHolder = new HeaderViewHolder();
          // Inflated without a parent, so layout params set on the root of the layout file are not
          // applied.
          inflatedView = this.inflater.inflate(R.layout.currency_list_header, null);
          headerHolder.nameView = ((TextView) inflatedView.findViewById(R.id.currency_header));
          inflatedView.setTag(headerHolder);
          rowView = inflatedView;
        }
        else {
          headerHolder = (HeaderViewHolder) convertView.getTag();
          rowView = convertView;
        }

        // build view //
        headerHolder.nameView.setText(((CurrencyItem) this.items.get(position)).getCurrencyName());

        // set text color //
        if (CalculatorUtils.isMaterialYouEnabled(this.context)) {
          headerHolder.nameView.setTextColor(this.context.getColor(R.color.exchange_text_active_my));
        } else {
          headerHolder.nameView.setTextColor(this.context.getColor(R.color.exchange_text_active));
        }

        break;
      case 1:
        if (convertView == null) {
          itemHolder = new ItemViewHolder();
          inflatedView = this.inflater.inflate(R.layout.currency_list_item, null);
          itemHolder.nameView = ((TextView) inflatedView.findViewById(R.id.currency_name));
          itemHolder.valueView = ((TextView) inflatedView.findViewById(R.id.currency_code));
          inflatedView.setTag(itemHolder);
          rowView = inflatedView;
        }
        else {
          itemHolder = (ItemViewHolder) convertView.getTag();
          rowView = convertView;
        }

        // build view //
        itemHolder.nameView.setText(((CurrencyItem) this.items.get(position)).getCurrencyName());
        itemHolder.valueView.setText(((CurrencyItem) this.items.get(position)).getCurrencyCode());

        // set text color //
        if (CalculatorUtils.isMaterialYouEnabled(this.context)) {
          itemHolder.nameView.setTextColor(this.context.getColor(R.color.exchange_text_active_my));
          itemHolder.valueView.setTextColor(this.context.getColor(R.color.currency_code_my));
        } else {
          itemHolder.nameView.setTextColor(this.context.getColor(R.color.exchange_text_active));
          itemHolder.valueView.setTextColor(this.context.getColor(R.color.currency_code));
        }

        break;
      default:
        rowView = convertView;
    }
    return rowView;
  }

  /**
   * Must equal the count of distinct values getItemViewType returns, 0 and 1; the list sizes its
   * recycled-view pools from this.
   */
  public int getViewTypeCount() {
    return 2;
  }

  public boolean isEnabled(int position)
  {
    boolean isEnabled;
    // Header rows are disabled so they can't be tapped or selected.
    if (((CurrencyItem) this.items.get(position)).isChecked())
      isEnabled = false;
    else
      isEnabled = super.isEnabled(position);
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
