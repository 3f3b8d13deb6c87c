/*
 * Lists stored alerts and opens the matching detail screen when one is tapped. onCreate reads
 * every alert once into listItems through a briefly opened DataSource. It then either binds the
 * alerts to the list or shows a no-alerts message. onItemClick maps the alert's type letter to a
 * detail activity and passes the alert's document id as the "id" extra.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.AlertsRowAdapter;
import com.mirivia.android.database.AlertsDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.model.AlertsModel;
import com.mirivia.android.library.AppTreeBaseActivity;

import java.util.ArrayList;

public class NotificationActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener  {

    /**
     * Filled once in onCreate, and onItemClick indexes it by list position, so its order must
     * match what the adapter shows.
     */
    private ArrayList<AlertsModel> listItems = new ArrayList<AlertsModel>();	
    private AlertsRowAdapter alertsRowAdapter;
    private ListView lv;

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        setupSwipeMenu(false);
        setAppBgColor();

        initialiseToolbar();

        // The same foreground colour is used for the ribbon title and the empty-list message.
        int fgColor = Color.parseColor(this.globalStorage.getConfig("FGCOLOR_APP"));
        TextView ribbonTxt = (TextView) findViewById(R.id.notification_list_label);
        ribbonTxt.setText(this.globalStorage.getLabel("APP_HOME_NOTIFICATIONS_LINK"));
        ribbonTxt.setTextColor(fgColor);

        this.dataSource = new DataSource(this);
        this.dataSource.open();

        AlertsDataHelper dataHelper = new AlertsDataHelper(this.dataSource.getDatabase());
        ArrayList<AlertsModel> alertsArray = dataHelper.getAllAlerts();
        for (AlertsModel alertItem : alertsArray) {
            this.listItems.add(alertItem);
        }
        // The database can be closed at once because the alerts are now held in memory.
        this.dataSource.close();

        lv = this.getListViewWithId(R.id.notification_list);
        // With no alerts the list is hidden and the configured no-alerts message is shown in its
        // place.
        if (this.listItems.size() > 0) {
            alertsRowAdapter=new AlertsRowAdapter(this,R.layout.alerts_list_item, this.listItems);
            lv.setAdapter(alertsRowAdapter);
            lv.setOnItemClickListener(this);
        } else {
            lv.setVisibility(View.GONE);
            TextView noNotificationLabel = (TextView) findViewById(R.id.noAlertslabel);
            noNotificationLabel.setVisibility(View.VISIBLE);
            noNotificationLabel.setText(this.globalStorage.getLabel("APP_NOTIFICATION_NO_ALERTS_MSG"));
            noNotificationLabel.setTextColor(fgColor);
        }
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        AlertsModel alertModel = this.listItems.get(position);
        String type = alertModel.getType();
        Intent nextScreen = null;

        // Types "n", "e", "s" and "d" open the news, event, service and directory detail screens;
        // any other type leaves nextScreen null, so the tap does nothing.
        if (type.equals("n")) {
            nextScreen = new Intent(view.getContext(), NewsDetailActivity.class);
        } else if (type.equals("e")) {
            nextScreen = new Intent(view.getContext(), EventDetailActivity.class);
        } else if (type.equals("s")) {
            nextScreen = new Intent(view.getContext(), ServiceDetailActivity.class);
        } else if (type.equals("d")) {
            nextScreen = new Intent(view.getContext(), DirectoryDetailActivity.class);
        }

        if (nextScreen != null) {
            nextScreen.putExtra("id",alertModel.getDocId());
            startActivityForResult(nextScreen, 0);
        }
    }
}
