package app.lanlelin.satoshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.directory.AppUtils;
import app.directory.ClickHandler;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Lets the user pick the fiat currency. The choice is saved in the "currency" preference as
 * "CODE Country", e.g. "EUR Germany", the same form AppUtils.getDefaultCurrency writes.
 */
public class CurrencyActivity extends AppCompatActivity
{
    public ListView currencyList;
    public ArrayList<String> entries=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            AppUtils.prepareActivity(this);
            setContentView(R.layout.currency);

            // One entry per country that has a currency; the set sorts them and drops duplicates.
            TreeSet<String> set=new TreeSet<>();
            for(Locale locale:Locale.getAvailableLocales())
            {
                try
                {
                    // Locales without a country have no currency; the catch also skips countries
                    // whose currency cannot be looked up.
                    if(locale.getCountry().isEmpty()){continue;}
                    // The country name is in the device language, so the same currency can appear
                    // under several names.
                    set.add(Currency.getInstance(locale).getCurrencyCode()+" "+locale.getDisplayCountry());
                }
                catch(Exception ignored){}
            }
            entries.addAll(set);

            currencyList=(ListView)findViewById(R.id.thelist);
            currencyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            currencyList.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_list_item_single_choice,entries));
            // With no match, e.g. a saved name in another display language, nothing is checked.
            int current=entries.indexOf(AppUtils.getDefaultCurrency(this));
            if(current>=0)
            {
                currencyList.setItemChecked(current,true);
                currencyList.setSelection(current);
            }

            ImageButton back=(ImageButton)findViewById(R.id.goback);
            back.setOnClickListener(new ClickHandler(this,0));
            Button save=(Button)findViewById(R.id.save);
            save.setOnClickListener(new ClickHandler(this,1));
        }
        catch(Exception ignored){}
    }

    public void tapBack(View view)
    {
        finish();
    }

    public void tapSave(View view)
    {
        try
        {
            int pos=currencyList.getCheckedItemPosition();
            // With nothing checked the preference stays as it was, but MainActivity is still
            // restarted.
            if(pos!=ListView.INVALID_POSITION)
            {
                AppUtils.setPref(this,"currency",entries.get(pos));
            }
            // MainActivity starts afresh so the balance is fetched again in the new currency.
            Intent intent=new Intent(this,MainActivity.class);
            // CLEAR_TASK only takes effect with NEW_TASK; together they remove every screen of the
            // task, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        catch(Exception ignored){}
    }
}
