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

/**
 * Search result adapter that colours every occurrence of the keyword in the currency name and
 * code.
 */
public class CurrencySearchAdapter extends ArrayAdapter {
  private CountryList countryList = new CountryList();
  private String keyword;
  private int layoutResId;
  private Context context;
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

  /**
   * Returns the text with each case-insensitive match of the keyword coloured; an empty or null
   * keyword leaves it plain.
   */
  private SpannableString highlightMatches(int color, String paramString1, String paramString2) {
    SpannableString localSpannableString1;
    if (!TextUtils.isEmpty(paramString2))
    {
      // Quoting makes regex characters in the keyword match literally, for example "." matches
      // only a dot.
      String str = "(?i)" + Pattern.quote(paramString2);
      SpannableString localSpannableString2 = new SpannableString(paramString1);
      // Matching runs on a lower-cased copy while spans go on the original text, so offsets only
      // line up when lower-casing keeps the length.
      Matcher localMatcher = Pattern.compile(str).matcher(new SpannableString(paramString1.toLowerCase(Locale.getDefault())));
      while (localMatcher.find())
      {
        int i = localMatcher.start();
        int j = localMatcher.end();
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE: text typed at either edge is not coloured.
        localSpannableString2.setSpan(new ForegroundColorSpan(color), i, j, 33);
      }
      localSpannableString1 = localSpannableString2;
    }
    else{
      localSpannableString1 = SpannableString.valueOf(paramString1);
    }
    return localSpannableString1;
  }

  public void setKeyword(String paramString)
  {
    this.keyword = paramString;
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView;
    SearchViewHolder localSearchViewHolder;
    // Stored in a field, so the last bound row is kept between calls.
    this.currentItem = ((CurrencyItem)getItem(paramInt));
    if (paramView == null)
    {

      // create view holder //
      localSearchViewHolder = new SearchViewHolder();
      // Inflated against the parent without attaching, so the XML layout params apply.
      localView = LayoutInflater.from(getContext()).inflate(this.layoutResId, paramViewGroup, false);
      localSearchViewHolder.titleView = ((TextView)localView.findViewById(R.id.currency_name));
      localSearchViewHolder.detailView = ((TextView)localView.findViewById(R.id.currency_code));
      localView.setTag(localSearchViewHolder);
    }
    else{
      localView = paramView;
      localSearchViewHolder = (SearchViewHolder)paramView.getTag();
    }

    // set text color //
    if (CalculatorUtils.isMaterialYouEnabled(this.context)) {
      // The highlight colour is resolved on every bind, so a theme change shows on recycled rows.
      localSearchViewHolder.titleView.setText(highlightMatches(this.context.getResources().getColor(R.color.currency_highlight_my), this.currentItem.getCurrencyName(), this.keyword));
      localSearchViewHolder.detailView.setText(highlightMatches(this.context.getResources().getColor(R.color.currency_highlight_my), this.currentItem.getCurrencyCode(), this.keyword));
      localSearchViewHolder.titleView.setTextColor(this.context.getColor(R.color.exchange_text_active_my));
      localSearchViewHolder.detailView.setTextColor(this.context.getColor(R.color.exchange_text_active_my));
    } else {
      int i = this.context.getResources().getColor(R.color.clear_history_text);
      localSearchViewHolder.titleView.setText(highlightMatches(i, this.currentItem.getCurrencyName(), this.keyword));
      localSearchViewHolder.detailView.setText(highlightMatches(i, this.currentItem.getCurrencyCode(), this.keyword));
      localSearchViewHolder.titleView.setTextColor(this.context.getColor(R.color.exchange_text_active));
      localSearchViewHolder.detailView.setTextColor(this.context.getColor(R.color.exchange_text_active));
    }

    return localView;
  }

  public class SearchViewHolder
  {
    private TextView titleView;
    private TextView detailView;

    public SearchViewHolder() {
    }
  }
}
