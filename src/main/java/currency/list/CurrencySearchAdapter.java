/*
 * Shows search results as rows of currency name and code, coloring each case-insensitive match of
 * the current keyword. setKeyword stores the search term, and getView passes it to
 * highlightMatches for both texts of every row. Rows come from the List given to the ArrayAdapter
 * base. Recycled rows reuse the SearchViewHolder stored in the view's tag. Highlight and text
 * colors depend on whether the Material You option is on.
 */
package currency.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.calculator.exchangelist.CountryList;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.calculator.util.CalculatorUtils;
import currency.data.CurrencyItem;
import com.vivo.calculator.R;

public class CurrencySearchAdapter extends ArrayAdapter {
  private CountryList countryList = new CountryList();
  /**
   * Null or empty means no highlighting. getView reads it on every call, so the list must be
   * redrawn after it changes.
   */
  private String keyword;
  private int layoutResId;
  private Context context;
  /**
   * Overwritten at the start of each getView call and only meaningful during that call.
   */
  private CurrencyItem currentItem;
  private SharedPreferences.Editor prefsEditor;
  private ListView listView;
  private SharedPreferences prefs;

  public CurrencySearchAdapter(Context context, int layoutResId, List objects) {
    super(context, layoutResId, objects);
    this.layoutResId = layoutResId;
    this.context = context;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefsEditor = prefs.edit();
    if (listView == null) {
      listView = new ListView(this.context);
      listView = countryList.getListView(this.context);
    }
  }

  private SpannableString highlightMatches(int color, String text, String searchKeyword) {
    SpannableString result;
    if (!TextUtils.isEmpty(searchKeyword))
    {
      // Pattern.quote makes the keyword match literally, so a "." or "(" typed by the user is not
      // read as regex syntax; "(?i)" makes the match case-insensitive.
      String regex = "(?i)" + Pattern.quote(searchKeyword);
      SpannableString highlighted = new SpannableString(text);
      // Matches are found in a lowercased copy, but the spans go on the original text, so the
      // offsets rely on lowercasing keeping the length. For example, keyword "do" in "US Dollar"
      // matches at 3 to 5, and "Do" is colored.
      Matcher matcher = Pattern.compile(regex).matcher(new SpannableString(text.toLowerCase(Locale.getDefault())));
      while (matcher.find())
      {
        int start = matcher.start();
        int end = matcher.end();
        // The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of a
        // span is not colored.
        highlighted.setSpan(new ForegroundColorSpan(color), start, end, 33);
      }
      result = highlighted;
    }
    else{
      result = SpannableString.valueOf(text);
    }
    return result;
  }

  public void setKeyword(String newKeyword)
  {
    this.keyword = newKeyword;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView;
    SearchViewHolder holder;
    // The list passed to the constructor must hold CurrencyItem objects, or this cast throws.
    this.currentItem = ((CurrencyItem)getItem(position));
    if (convertView == null)
    {

      // create view holder //
      holder = new SearchViewHolder();
      // Inflated against the parent without attaching, so the row gets layout params suited to
      // that parent.
      rowView = LayoutInflater.from(getContext()).inflate(this.layoutResId, parent, false);
      holder.titleView = ((TextView)rowView.findViewById(R.id.currency_name));
      holder.detailView = ((TextView)rowView.findViewById(R.id.currency_code));
      rowView.setTag(holder);
    }
    else{
      rowView = convertView;
      holder = (SearchViewHolder)convertView.getTag();
    }

    // set text color //
    if (CalculatorUtils.isMaterialYouEnabled(this.context)) {
      holder.titleView.setText(highlightMatches(this.context.getResources().getColor(R.color.currency_highlight_my), this.currentItem.getCurrencyName(), this.keyword));
      holder.detailView.setText(highlightMatches(this.context.getResources().getColor(R.color.currency_highlight_my), this.currentItem.getCurrencyCode(), this.keyword));
      holder.titleView.setTextColor(this.context.getColor(R.color.exchange_text_active_my));
      holder.detailView.setTextColor(this.context.getColor(R.color.exchange_text_active_my));
    } else {
      int highlightColor = this.context.getResources().getColor(R.color.clear_history_text);
      holder.titleView.setText(highlightMatches(highlightColor, this.currentItem.getCurrencyName(), this.keyword));
      holder.detailView.setText(highlightMatches(highlightColor, this.currentItem.getCurrencyCode(), this.keyword));
      holder.titleView.setTextColor(this.context.getColor(R.color.exchange_text_active));
      holder.detailView.setTextColor(this.context.getColor(R.color.exchange_text_active));
    }

    return rowView;
  }

  public class SearchViewHolder
  {
    private TextView titleView;
    private TextView detailView;

    public SearchViewHolder() {
    }
  }
}
