/*
 * Runs a stop-to-stop bus query screen: two station inputs and two area selectors sit in a header
 * above an expandable list of route options. The search button checks both inputs, then either
 * asks a local ISearchService for routes or runs an online query in two HTTP steps. In the online
 * query, stations.do turns the typed names into candidate start and end stations, and pos.do turns
 * the coordinates of one chosen pair into the routes held in stationBuss. Tapping an area selector
 * picks another candidate and repeats only the second step. For online results, the raw JSON
 * replies and chosen indexes are written to preferences in onPause, along with the typed text, and
 * parsed again in onCreate. Because of that, the candidate lists must be rebuilt before the routes
 * that name them.
 */
package com.dorvolor.android.citybus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolor.android.citybus.api.ISearchService;
import com.dorvolor.android.citybus.api.ServiceContext;
import com.dorvolor.android.citybus.pojo.AreaInfo;
import com.dorvolor.android.citybus.pojo.Bus;
import com.dorvolor.android.citybus.pojo.BusLineStation;
import com.dorvolor.android.citybus.pojo.Segment;
import com.dorvolor.android.citybus.pojo.SimpleBus;
import com.dorvolor.android.communication.AndroidHttpClient;
import com.dorvolor.android.util.LogUtil;
import com.dorvolor.android.util.MobileUtil;
import com.dorvolor.android.util.UiUtil;
import com.dorvolor.android.util.UserTask;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站站查询
 */
public class StopStopQueryActivity extends BasicActivity implements View.OnFocusChangeListener, View.OnClickListener,
        DialogInterface.OnDismissListener {
    public static final String SELECT_BUSLINE_KEY = "selectBusLine";

    private static final String TAG = StopStopQueryActivity.class.getSimpleName();

    private BusLineStation selectBusLine = null;

    /**
     * Empty, so the drop-down adapter shared by both inputs starts with no suggestions.
     */
    private static final String[] SUGGESTIONS = new String[] {};

    /**
     * Set to the last online search started from the search button.
     */
    private SearchStationTask searchTask;

    private ExpandableListView listView;

    private ImageButton fromClearText;

    private ImageButton toClearText;

    private ViewGroup headerView;

    private AutoCompleteTextView fromSearchInputView;

    private AutoCompleteTextView toSearchInputView;

    private ImageView fromSearchWarning;

    private ImageView toSearchWarning;

    private TextView fromSelectArea;

    private TextView toSelectArea;

    private CheckBox offlineStationQuery;

    private ImageView between;

    private FrameLayout searchBtn;

    private String searchFromKeyWord;

    private String searchToKeyWord;

    private String fromSelectKeyWord;

    private String toSelectKeyWord;

    /**
     * Raw stations.do reply that parseStations reads. It is set to null when the reply reports
     * failure or cannot be parsed, which keeps it out of preferences in onPause.
     */
    private String searchJsonResult;

    /**
     * Raw pos.do reply that parseDetailBusLine turns into stationBuss. It is set to null on a
     * parse error.
     */
    private String detailSearchJsonResult;

    /**
     * Position in fromAreaInfos of the start candidate in use. It is -1 when nothing was saved,
     * and it is reset to 0 by each new online search.
     */
    private int fromSelectAreaIndex;

    /**
     * Position in toAreaInfos of the end candidate in use. It follows the same rules as
     * fromSelectAreaIndex.
     */
    private int endSelectAreaIndex;

    /**
     * Set when a search was refused because the start input was blank. The text watcher uses it to
     * restore the normal background once text is typed.
     */
    private boolean isFromWarningState = false;

    private boolean isToWarningState = false;

    private ProgressDialog progressDialog;

    /**
     * Start candidates, in reply order. parseStations appends to this list, so callers clear it
     * first.
     */
    private List<AreaInfo> fromAreaInfos = new ArrayList<AreaInfo>();

    private List<AreaInfo> toAreaInfos = new ArrayList<AreaInfo>();

    /**
     * Route options shown in the list. Each Bus is one itinerary made of Segments, and the adapter
     * takes a copy of this list.
     */
    private List<Bus> stationBuss = new ArrayList<Bus>();

    /**
     * Copied from the offline checkbox whenever a list adapter is built. It decides how rows are
     * drawn and whether JSON is saved in onPause.
     */
    private boolean isOffline = false;

    /**
     * Wires the header views, the listeners and the progress dialog, then restores the last
     * session from preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_station_search);
        listView = (ExpandableListView) findViewById(R.id.stationListView);
        listView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_group));

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the list as parent only to get layout params; attachToRoot is false
        // because addHeaderView attaches it.
        headerView = (ViewGroup) inflater.inflate(R.layout.station_station_search_header, listView, false);

        listView.addHeaderView(headerView);
        offlineStationQuery = (CheckBox) headerView.findViewById(R.id.offline_station_station_query);

        // One adapter instance serves both inputs.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                SUGGESTIONS);
        fromSearchWarning = (ImageView) headerView.findViewById(R.id.fromStationInputWarning);
        fromSearchWarning.setVisibility(View.INVISIBLE);
        fromClearText = (ImageButton) headerView.findViewById(R.id.fromClearStation);
        fromClearText.setVisibility(View.INVISIBLE);
        fromClearText.setOnClickListener(this);
        fromSearchInputView = (AutoCompleteTextView) headerView.findViewById(R.id.fromStationInput);
        fromSearchInputView.setAdapter(adapter);
        // The watcher copies the from input, warning icon and clear button references in its
        // constructor, so all three must already be assigned here; built earlier, it would hold
        // nulls.
        fromSearchInputView.addTextChangedListener(new StationTextWatcher("from"));
        fromSearchInputView.setOnClickListener(this);
        fromSearchInputView.setOnFocusChangeListener(this);

        fromSearchInputView.setHint(R.string.from_station_input_hint);

        toSearchWarning = (ImageView) headerView.findViewById(R.id.toStationInputWarning);
        toSearchWarning.setVisibility(View.INVISIBLE);
        toClearText = (ImageButton) headerView.findViewById(R.id.toClearStation);
        toClearText.setVisibility(View.INVISIBLE);
        toClearText.setOnClickListener(this);

        toSearchInputView = (AutoCompleteTextView) headerView.findViewById(R.id.toStationInput);
        toSearchInputView.setAdapter(adapter);

        // Placed after the to warning, clear button and input are assigned, for the same reason as
        // the from watcher.
        toSearchInputView.addTextChangedListener(new StationTextWatcher("to"));
        toSearchInputView.setOnClickListener(this);
        toSearchInputView.setOnFocusChangeListener(this);

        toSearchInputView.setHint(R.string.to_station_input_hint);

        fromSelectArea = (TextView) headerView.findViewById(R.id.fromSelectArea);
        toSelectArea = (TextView) headerView.findViewById(R.id.toSelectArea);
        between = (ImageView) headerView.findViewById(R.id.between);
        // Lists the start candidates by name in a single-choice dialog with the current index
        // checked. An index of -1 checks nothing.
        fromSelectArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] items = new String[fromAreaInfos.size()];
                for (int i = 0; i < fromAreaInfos.size(); i++) {
                    items[i] = fromAreaInfos.get(i).getName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(StopStopQueryActivity.this);
                builder.setTitle(getResources().getString(R.string.select_start_station));
                builder.setSingleChoiceItems(items, fromSelectAreaIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The old index is kept so that picking the already chosen item just
                        // closes the dialog without a new request.
                        int oldSelectIndex = fromSelectAreaIndex;
                        fromSelectAreaIndex = item;
                        dialog.cancel();
                        if (oldSelectIndex != fromSelectAreaIndex) {
                            // Only the pos.do step is repeated; the candidate lists are reused.
                            new SearchConcreteStationTask().execute();
                        }
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });

        // Mirror of the start selector for the end candidates and endSelectAreaIndex.
        toSelectArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] items = new String[toAreaInfos.size()];
                for (int i = 0; i < toAreaInfos.size(); i++) {
                    items[i] = toAreaInfos.get(i).getName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(StopStopQueryActivity.this);
                builder.setTitle(getResources().getString(R.string.select_end_station));
                builder.setSingleChoiceItems(items, endSelectAreaIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        int oldSelectIndex = endSelectAreaIndex;
                        endSelectAreaIndex = item;
                        dialog.cancel();
                        if (oldSelectIndex != endSelectAreaIndex) {
                            new SearchConcreteStationTask().execute();
                        }
                    }
                });

                builder.setCancelable(true);
                builder.show();
            }
        });
        // Hidden until a search produces a route to label.
        setSelectAreaVisibility(false);

        searchBtn = (FrameLayout) headerView.findViewById(R.id.stationStaionSearchBtn);
        searchBtn.setOnClickListener(this);

        // Created once and shared by all three tasks; showProgressDialog recreates it if it is
        // null.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setOnDismissListener(this);

        // onCreate runs on the UI thread, so runOnUiThread executes this block at once rather than
        // later.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Starts the list with an adapter over the still-empty route list.
                updateListView();
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);

                String fromSearchKeyWord = prefs.getString("station_station_from_search_keyword", null);
                if (null != fromSearchKeyWord) {
                    // setText fires the StationTextWatcher, which shows the clear button for the
                    // restored text.
                    fromSearchInputView.setText(fromSearchKeyWord);
                }
                String toSearchKeyWord = prefs.getString("station_station_to_search_keyword", null);
                if (null != toSearchKeyWord) {
                    toSearchInputView.setText(toSearchKeyWord);
                }
                // This local flag shadows the field. After an offline session, only the typed text
                // is restored, because no JSON was saved for it.
                boolean isOffline = prefs.getBoolean("isOffline", false);

                if (!isOffline) {
                    String fromSelectKeyWord = prefs.getString("station_station_from_select_keyword", null);
                    if (null != fromSelectKeyWord) {
                        fromSelectArea.setText(fromSelectKeyWord);
                    }
                    String toSelectKeyWord = prefs.getString("station_station_to_select_keyword", null);
                    if (null != toSelectKeyWord) {
                        toSelectArea.setText(toSelectKeyWord);
                    }
                    fromSelectAreaIndex = prefs.getInt("station_station_from_select_area_index", -1);
                    endSelectAreaIndex = prefs.getInt("station_station_end_select_area_index", -1);
                    // Objects are rebuilt by parsing the saved raw JSON rather than stored
                    // directly.
                    searchJsonResult = prefs.getString("station_station_search_json_result", null);
                    if (null != searchJsonResult) {
                        // Cleared first because parseStations appends.
                        fromAreaInfos.clear();
                        toAreaInfos.clear();
                        parseStations();
                    }
                    detailSearchJsonResult = prefs.getString("station_station_detail_json_result", null);
                    if (null != detailSearchJsonResult) {
                        stationBuss.clear();
                        // parseDetailBusLine reads the selected candidates for route names, so it
                        // must come after parseStations. With an index of -1 or one past the list
                        // end, the lookup throws, the catch there drops the detail JSON, and
                        // stationBuss stays as filled so far.
                        parseDetailBusLine();
                        if (stationBuss.size() > 0) {
                            updateListView();
                        }
                    }
                    // The selectors are shown only when both saved indexes point inside the
                    // rebuilt lists.
                    if (-1 != fromSelectAreaIndex && -1 != endSelectAreaIndex
                            && fromAreaInfos.size() > fromSelectAreaIndex
                            && toAreaInfos.size() > endSelectAreaIndex) {
                        AreaInfo fromAreaInfo = fromAreaInfos.get(fromSelectAreaIndex);
                        AreaInfo toAreaInfo = toAreaInfos.get(endSelectAreaIndex);
                        setSelectAreaVisibility(true);
                        setSelectArea(fromAreaInfo.getName(), toAreaInfo.getName());
                    }
                }
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the header layout the same size whether or not selectors
     * show.
     */
    private void setSelectAreaVisibility(boolean isVisible) {
        int visibility = View.INVISIBLE;
        if (isVisible) {
            visibility = View.VISIBLE;
        }
        fromSelectArea.setVisibility(visibility);
        toSelectArea.setVisibility(visibility);
        between.setVisibility(visibility);
    }

    /**
     * Makes the selectors visible and underlines both names so they read as tappable links.
     */
    private void setSelectArea(String startArea, String endArea) {
        setSelectAreaVisibility(true);
        fromSelectArea.setText(Html.fromHtml("<u>" + startArea + "</u>"));
        toSelectArea.setText(Html.fromHtml("<u>" + endArea + "</u>"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Saves the input and selector text on every pause. JSON and indexes are written only after an
     * online list and a stations reply; keys from an earlier online session are not removed, and
     * onCreate skips them when isOffline was saved as true.
     */
    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("station_station_from_search_keyword", fromSearchInputView.getText().toString());
        editor.putString("station_station_to_search_keyword", toSearchInputView.getText().toString());
        // Saved as plain text, so the underline is lost. onCreate redraws it through setSelectArea
        // when the indexes are valid.
        editor.putString("station_station_from_select_keyword", fromSelectArea.getText().toString());
        editor.putString("station_station_to_select_keyword", toSelectArea.getText().toString());

        editor.putBoolean("isOffline", isOffline);

        if (!isOffline && null != searchJsonResult) {
            if (null != searchJsonResult) {
                editor.putString("station_station_search_json_result", searchJsonResult);
            }
            if (null != detailSearchJsonResult) {
                editor.putString("station_station_detail_json_result", detailSearchJsonResult);
            }

            editor.putInt("station_station_from_select_area_index", fromSelectAreaIndex);
            editor.putInt("station_station_end_select_area_index", endSelectAreaIndex);
        }
        // commit writes synchronously before the pause finishes.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches by view identity: the search button, or one of the two clear buttons.
     */
    @Override
    public void onClick(View v) {
        if (v == searchBtn) {
            // Both inputs are checked before returning so both can show a warning at once; when
            // both are blank, focus ends on the end input because it is requested last.
            boolean isEmpty = false;
            String fromKeyWord = fromSearchInputView.getText().toString().trim();
            // Trimmed, so input made only of spaces counts as blank.
            if ("".equals(fromKeyWord)) {
                fromSearchInputView.setHint(R.string.station_input_hint);
                fromClearText.setVisibility(View.INVISIBLE);
                fromSearchInputView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.box_search_input_warning));
                fromSearchWarning.setVisibility(View.VISIBLE);

                fromSearchInputView.requestFocus();
                isFromWarningState = true;

                isEmpty = true;
            }
            String endKeyWord = toSearchInputView.getText().toString().trim();
            if ("".equals(endKeyWord)) {
                toSearchInputView.setHint(R.string.station_input_hint);
                toClearText.setVisibility(View.INVISIBLE);
                toSearchInputView.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_search_input_warning));
                toSearchWarning.setVisibility(View.VISIBLE);

                toSearchInputView.requestFocus();
                isToWarningState = true;
                isEmpty = true;
            }
            if (!isEmpty) {
                // Old results are hidden and an empty list is shown before the new search begins.
                setSelectAreaVisibility(false);
                stationBuss.clear();
                updateListView();
                // The offline checkbox picks the local service over the two network steps.
                if (null != offlineStationQuery && offlineStationQuery.isChecked()) {
                    new LocalSearchStationTask().execute();
                } else {
                    searchTask = (SearchStationTask) new SearchStationTask().execute();
                }
            }
        } else if (v == fromClearText) {
            fromSearchInputView.setText("");
            // The watcher also hides the button on blank text; this call makes the hide explicit.
            fromClearText.setVisibility(View.INVISIBLE);
        } else if (v == toClearText) {
            toSearchInputView.setText("");
            toClearText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Sets the searching message each time, then shows the dialog.
     */
    private void showProgressDialog() {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.searching_station));
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        if (null != progressDialog) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Returns UTF-8 for every reply and does not read the entity's headers.
     */
    private static String getEncoding(HttpEntity entity) {
        return "UTF-8";
    }

    /**
     * Second online step: sends the chosen start and end coordinates plus the city code to pos.do
     * and parses the routes in the reply. A non-200 status leaves stationBuss empty and the detail
     * JSON unchanged; exceptions reach the calling task.
     */
    private void searchLineByPos(String xpos1, String ypos1, String xpos2, String ypos2) throws Exception {
        // Cleared first, so a failed or non-200 request leaves no routes from a previous pair.
        stationBuss.clear();
        StringBuffer param = new StringBuffer();
        param.append("cityCode=");
        param.append(CityLocation.getInstance().getCityCode());
        param.append("&x1=");
        param.append(xpos1);
        param.append("&y1=");
        param.append(ypos1);

        param.append("&x2=");
        param.append(xpos2);
        param.append("&y2=");
        param.append(ypos2);

        // The multi-argument URI constructor quotes characters that are illegal in the query, such
        // as spaces in the coordinates.
        URI uri = new URI("http", null, CityLocation.getInstance().getSearchHost(),
                CityLocation.getInstance().getSearchPort(), "/" + CityLocation.getInstance().getContext() + "/pos.do",
                param.toString(), null);
        HttpUriRequest get = new HttpGet(uri);
        AndroidHttpClient client = AndroidHttpClient
                .newInstance("Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");
        try {
            HttpResponse response = client.execute(get);
            LogUtil.d(TAG, uri.toString());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                // The whole body is buffered in memory and decoded with getEncoding before
                // parsing.
                ByteArrayOutputStream jsonHolder = new ByteArrayOutputStream();
                entity.writeTo(jsonHolder);
                jsonHolder.flush();
                detailSearchJsonResult = jsonHolder.toString(getEncoding(entity));
                parseDetailBusLine();
                jsonHolder.close();
            }
        } finally {
            // Closed in finally so the client is released even when execute or parsing throws.
            client.close();
        }

    }

    /**
     * 解析返回的JSON结果
     */
    private void parseDetailBusLine() {
        // Expects isSucced "0" and a message array where each element is one route, with bounds,
        // expense, footEndLength and segmentList. Any other isSucced adds nothing. A missing
        // required key ends parsing; routes added before it stay in stationBuss.
        try {
            JSONObject json = new JSONObject(detailSearchJsonResult);
            Log.d(TAG, json.toString());
            String isSucced = json.getString("isSucced");
            if ("0".equals(isSucced)) {
                JSONArray messageJson = json.getJSONArray("message");
                Bus bus = null;
                Segment segment = null;
                for (int i = 0; i < messageJson.length(); i++) {
                    JSONObject jsonObject = (JSONObject) messageJson.opt(i);
                    bus = new Bus();
                    bus.setBounds(jsonObject.getString("bounds"));
                    bus.setExpense(jsonObject.getString("expense"));
                    bus.setFootEndLength(jsonObject.getString("footEndLength"));

                    // Every route gets the same start and end names, taken from the currently
                    // selected candidates; this needs both indexes to be inside their lists.
                    AreaInfo fromAreaInfo = fromAreaInfos.get(fromSelectAreaIndex);
                    AreaInfo toAreaInfo = toAreaInfos.get(endSelectAreaIndex);

                    bus.startName = fromAreaInfo.getName();
                    bus.endName = toAreaInfo.getName();

                    // The name starts empty and grows as segments are read.
                    bus.setName("");
                    JSONArray busList = jsonObject.getJSONArray("segmentList");
                    int busSize = busList.length();
                    for (int j = 0; j < busSize; j++) {
                        JSONObject segmentJson = (JSONObject) busList.opt(j);
                        segment = new Segment();
                        segment.setBusName(segmentJson.getString("busName"));
                        String busName = segmentJson.getString("busName");
                        // Cuts the name at the first "(": "K12(North)" becomes "K12".
                        if (-1 != busName.indexOf("(")) {
                            busName = busName.substring(0, busName.indexOf("("));
                        }
                        // Segments get a separator except after the last: buses "1", "5" and "9"
                        // give "1  > 5  > 9".
                        if (j < busSize - 1) {
                            bus.setName(bus.getName() + busName + "  > ");
                        } else {

                            bus.setName(bus.getName() + busName);
                        }
                        segment.setCoordinateList(segmentJson.getString("coordinateList"));
                        segment.setDriverLength(segmentJson.getString("driverLength"));
                        segment.setEndName(segmentJson.getString("endName"));
                        // footLength is optional; every other segment field is required and throws
                        // if absent.
                        if (segmentJson.has("footLength")) {
                            segment.setFootLength(segmentJson.getString("footLength"));
                        }

                        segment.setPassDepotCoordinate(segmentJson.getString("passDepotCoordinate"));
                        segment.setPassDepotCount(segmentJson.getString("passDepotCount"));
                        segment.setPassDepotName(segmentJson.getString("passDepotName"));
                        segment.setStartName(segmentJson.getString("startName"));
                        bus.addSegment(segment);
                    }
                    stationBuss.add(bus);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            // Nulled so a reply that fails to parse is not saved in onPause.
            detailSearchJsonResult = null;
        }
    }

    /**
     * 解析返回的JSON结果
     */
    private Map parseStations() {
        // Returns code "0", or code "-1" with a message on failure. Each message element holds
        // fromStation and toStation arrays; each station carries address, city code, name,
        // coordinates and a busList of SimpleBus entries. Code "0" can come back with both lists
        // empty. An exception midway leaves the stations parsed so far in the lists.
        Map resultMap = new HashMap();
        resultMap.put("code", "0");
        try {
            JSONObject json = new JSONObject(searchJsonResult);
            Log.d(TAG, json.toString());
            String isSucced = json.getString("isSucced");
            if ("0".equals(isSucced)) {
                JSONArray messageJson = json.getJSONArray("message");
                for (int i = 0; i < messageJson.length(); i++) {
                    JSONObject fromToJsonObject = (JSONObject) messageJson.opt(i);
                    JSONArray fromStationJson = fromToJsonObject.getJSONArray("fromStation");
                    AreaInfo areaInfo = null;
                    for (int j = 0; j < fromStationJson.length(); j++) {
                        JSONObject jsonObject = (JSONObject) fromStationJson.opt(j);
                        areaInfo = new AreaInfo();
                        areaInfo.setAddress(jsonObject.getString("address"));
                        areaInfo.setCitycode(jsonObject.getString("citycode"));
                        areaInfo.setName(jsonObject.getString("name"));
                        areaInfo.setXpos(jsonObject.getString("xpos"));
                        areaInfo.setYpos(jsonObject.getString("ypos"));

                        JSONArray busList = jsonObject.getJSONArray("busList");

                        for (int k = 0; k < busList.length(); k++) {
                            JSONObject busJson = (JSONObject) busList.opt(k);
                            SimpleBus bus = new SimpleBus();
                            bus.setId(busJson.getString("id"));
                            bus.setName(busJson.getString("name"));
                            bus.setDesc(busJson.getString("desc"));
                            areaInfo.addBus(bus);
                        }
                        fromAreaInfos.add(areaInfo);
                    }

                    // toStation is read from the same element as fromStation, so both keys are
                    // required in every element.
                    JSONArray toStationJson = fromToJsonObject.getJSONArray("toStation");
                    areaInfo = null;
                    for (int j = 0; j < toStationJson.length(); j++) {
                        JSONObject jsonObject = (JSONObject) toStationJson.opt(j);
                        areaInfo = new AreaInfo();
                        areaInfo.setAddress(jsonObject.getString("address"));
                        areaInfo.setCitycode(jsonObject.getString("citycode"));
                        areaInfo.setName(jsonObject.getString("name"));
                        areaInfo.setXpos(jsonObject.getString("xpos"));
                        areaInfo.setYpos(jsonObject.getString("ypos"));

                        JSONArray busList = jsonObject.getJSONArray("busList");

                        for (int k = 0; k < busList.length(); k++) {
                            JSONObject busJson = (JSONObject) busList.opt(k);
                            SimpleBus bus = new SimpleBus();
                            bus.setId(busJson.getString("id"));
                            bus.setName(busJson.getString("name"));
                            bus.setDesc(busJson.getString("desc"));
                            areaInfo.addBus(bus);
                        }
                        toAreaInfos.add(areaInfo);
                    }
                }
            } else {
                // A reported failure also drops the raw reply so it is not saved or parsed again.
                searchJsonResult = null;
                resultMap.put("code", "-1");
                resultMap.put("msg", getString(R.string.exception));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            searchJsonResult = null;
            resultMap.put("code", "-1");
            resultMap.put("msg", getString(R.string.exception));
        }
        return resultMap;
    }

    /**
     * A new adapter each time, which snapshots stationBuss and copies the offline checkbox into
     * isOffline.
     */
    private void updateListView() {
        listView.setAdapter(new StationStationListAdapter(stationBuss));
    }

    public void onDestory() {
        super.onDestroy();
    }

    protected void onSopt() {
        super.onStop();
    }

    /**
     * 查询线路信息
     */
    private class SearchStationTask extends UserTask<String, Void, Void> {
        /**
         * isSucced turns false when the network is down or a step fails. errorMsg carries the
         * toast text, and isNetworkEnable picks the network message instead.
         */
        private boolean isSucced = true;

        private String errorMsg = null;

        private boolean isNetworkEnable = true;

        @Override
        public void onPreExecute() {
            // The progress dialog shows before the background work starts.
            showProgressDialog();
        }

        /**
         * First online step: sends the city code and the two typed names to stations.do. On 200,
         * the reply is stored in searchJsonResult and the parseStations result is returned. Any
         * other status returns code "-1" with the generic exception message, and exceptions reach
         * doInBackground.
         */
        private Map searchStations(String from, String to) throws Exception {
            Map resultMap;
            StringBuffer param = new StringBuffer();
            param.append("cityCode=");
            param.append(CityLocation.cityCode);

            // The multi-argument URI constructor below encodes both names, so they go in as
            // they are.
            param.append("&from=").append(from);
            param.append("&to=");

            param.append(to);

            URI uri = new URI("http", null, CityLocation.searchHost,
                    CityLocation.searchPort, "/" + CityLocation.context + "/stations.do",
                    param.toString(), null);
            HttpUriRequest get = new HttpGet(uri);
            AndroidHttpClient client = AndroidHttpClient
                    .newInstance("Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");
            try {
                HttpResponse response = client.execute(get);
                LogUtil.d(TAG, uri.toString());
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    ByteArrayOutputStream jsonHolder = new ByteArrayOutputStream();
                    entity.writeTo(jsonHolder);
                    jsonHolder.flush();
                    searchJsonResult = jsonHolder.toString(getEncoding(entity));
                    resultMap = parseStations();
                    jsonHolder.close();
                } else {
                    resultMap = new HashMap();
                    resultMap.put("code", "-1");
                    resultMap.put("msg", getString(R.string.exception));
                }
            } finally {
                client.close();
            }
            return resultMap;
        }

        /**
         * Checks the network, clears all three lists, then runs the stations step. On code "0", it
         * picks the first start and end candidates and fetches routes for them.
         */
        @Override
        public Void doInBackground(String... params) {
            isNetworkEnable = MobileUtil.isNetworkConnected(StopStopQueryActivity.this);
            if (!isNetworkEnable) {
                isSucced = false;
            } else {
                fromAreaInfos.clear();
                toAreaInfos.clear();
                stationBuss.clear();
                try {
                    String from = fromSearchInputView.getText().toString().trim();
                    String to = toSearchInputView.getText().toString().trim();

                    Map resultMap = searchStations(from, to);

                    String code = (String) resultMap.get("code");
                    if ("0".equals(code)) {
                        // With no candidate on either side, the pos.do step is skipped, and
                        // onPostExecute reports that nothing was found.
                        if (fromAreaInfos.size() > 0 && toAreaInfos.size() > 0) {
                            // Reset to 0 so indexes from an earlier search never point into the
                            // new lists.
                            fromSelectAreaIndex = 0;
                            endSelectAreaIndex = 0;
                            AreaInfo fromAreaInfo = fromAreaInfos.get(fromSelectAreaIndex);
                            AreaInfo toAreaInfo = toAreaInfos.get(endSelectAreaIndex);
                            searchLineByPos(fromAreaInfo.getXpos(), fromAreaInfo.getYpos(), toAreaInfo.getXpos(),
                                    toAreaInfo.getYpos());
                        }

                    } else {
                        isSucced = false;
                        // Carries the message from parseStations or from a non-200 reply.
                        errorMsg = (String) resultMap.get("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                    isSucced = false;
                    errorMsg = getString(R.string.exception);
                }
            }
            return null;
        }

        /**
         * On success, shows routes and selector labels only when routes and both candidate lists
         * exist; otherwise it toasts not found. On failure, it toasts the network message or
         * errorMsg.
         */
        @Override
        public void onPostExecute(Void ignore) {
            cancelProgressDialog();
            if (isSucced) {
                boolean isEmpty = true;
                if (stationBuss.size() > 0
                        && fromAreaInfos.size() > 0
                        && toAreaInfos.size() > 0) {
                    isEmpty = false;
                    updateListView();
                    AreaInfo fromAreaInfo = fromAreaInfos.get(fromSelectAreaIndex);
                    AreaInfo toAreaInfo = toAreaInfos.get(endSelectAreaIndex);
                    setSelectArea(fromAreaInfo.getName(), toAreaInfo.getName());
                }

                if (isEmpty) {
                    UiUtil.toast(getApplicationContext(), getString(R.string.station_not_found));
                }
            } else {
                if (!isNetworkEnable) {
                    UiUtil.toast(getApplicationContext(), getString(R.string.network_disable));
                } else {
                    if (null != errorMsg) {
                        UiUtil.toast(getApplicationContext(), errorMsg);
                    }
                }
            }
        }

        /**
         * Closes the progress dialog if the task is cancelled.
         */
        @Override
        public void onCancelled() {
            cancelProgressDialog();
        }
    }

    /**
     * 查询线路信息
     */
    private class SearchConcreteStationTask extends UserTask<String, Void, Void> {
        /**
         * Same flags as SearchStationTask, used to choose the toast after a failure.
         */
        private boolean isSucced = true;

        private String errorMsg = null;

        private boolean isNetworkEnable = true;

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        /**
         * Reuses the candidate lists and reruns only the pos.do step for the indexes picked in a
         * selector dialog. With either list empty, nothing is fetched and the task still counts as
         * a success.
         */
        @Override
        public Void doInBackground(String... params) {
            stationBuss.clear();
            try {
                isNetworkEnable = MobileUtil.isNetworkConnected(StopStopQueryActivity.this);
                if (isNetworkEnable) {
                    if (fromAreaInfos.size() > 0 && toAreaInfos.size() > 0) {
                        AreaInfo fromAreaInfo = fromAreaInfos.get(fromSelectAreaIndex);
                        AreaInfo toAreaInfo = toAreaInfos.get(endSelectAreaIndex);

                        searchLineByPos(fromAreaInfo.getXpos(), fromAreaInfo.getYpos(), toAreaInfo.getXpos(),
                                toAreaInfo.getYpos());
                    }
                } else {
                    isSucced = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                isSucced = false;
                errorMsg = getString(R.string.exception);
            }
            return null;
        }

        /**
         * The list and selector labels are refreshed only when routes came back; unlike
         * SearchStationTask, an empty result shows no toast.
         */
        @Override
        public void onPostExecute(Void ignore) {
            cancelProgressDialog();
            if (isSucced) {

                if (stationBuss.size() > 0
                        && fromAreaInfos.size() > 0 && toAreaInfos.size() > 0) {
                    updateListView();
                    AreaInfo fromAreaInfo = fromAreaInfos.get(fromSelectAreaIndex);
                    AreaInfo toAreaInfo = toAreaInfos.get(endSelectAreaIndex);
                    setSelectArea(fromAreaInfo.getName(), toAreaInfo.getName());
                }
            } else {
                if (!isNetworkEnable) {
                    UiUtil.toast(getApplicationContext(), getString(R.string.network_disable));
                } else {
                    if (null != errorMsg) {
                        UiUtil.toast(getApplicationContext(), errorMsg);
                    }
                }
            }
        }

        /**
         * Closes the progress dialog if the task is cancelled.
         */
        @Override
        public void onCancelled() {
            cancelProgressDialog();
        }
    }

    private class LocalSearchStationTask extends UserTask<String, Void, Void> {
        /**
         * No network flag here: the search is local, so errorMsg alone drives the failure toast.
         */
        private boolean isSucced = true;

        private String errorMsg = null;

        @Override
        public void onPreExecute() {
            showProgressDialog();
            setSelectAreaVisibility(false);
        }

        /**
         * Passes the trimmed names through a ServiceContext under fromStation and toStation. If
         * getInterStation stores a stationBuss entry, that list replaces the field's list
         * reference; otherwise the field keeps the list just cleared.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Void doInBackground(String... params) {
            try {
                String fromStation = fromSearchInputView.getText().toString().trim();
                String toStation = toSearchInputView.getText().toString().trim();

                // Candidate lists are cleared as well, so no online candidates from an earlier
                // search remain.
                fromAreaInfos.clear();
                toAreaInfos.clear();
                stationBuss.clear();
                ServiceContext context = new ServiceContext();
                context.put("fromStation", fromStation);
                context.put("toStation", toStation);
                ISearchService searchService = getLocalSearchService();
                searchService.getInterStation(context);

                if (null != context.get("stationBuss")) {
                    stationBuss = (List<Bus>) context.get("stationBuss");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.getMessage());
                isSucced = false;
                errorMsg = getString(R.string.exception);
            }
            return null;
        }

        /**
         * Refreshes the list even when it is empty. With no routes, it opens the city data
         * download dialog if the local service reports isSupport false; otherwise it toasts not
         * found.
         */
        @Override
        public void onPostExecute(Void ignore) {
            cancelProgressDialog();
            if (isSucced) {
                updateListView();
                if (stationBuss.size() == 0) {
                    ISearchService searchService = getLocalSearchService();
                    if (!searchService.isSupport()) {
                        UiUtil.downloadDialog(StopStopQueryActivity.this, CityLocation.cityCode,
                                CityLocation.cityEnName);
                    } else {
                        UiUtil.toast(getApplicationContext(), getString(R.string.station_not_found));
                    }
                }
            } else {
                if (null != errorMsg) {
                    UiUtil.toast(getApplicationContext(), errorMsg);
                }
            }
        }

        /**
         * Closes the progress dialog if the task is cancelled.
         */
        @Override
        public void onCancelled() {
            cancelProgressDialog();
        }
    }

    /**
     * Shows each Bus as a group with exactly one child row. That row is a text block describing
     * the whole itinerary and, online, a link that opens the map. The constructor also copies the
     * checkbox into the activity's isOffline, so rendering and onPause follow the mode in force
     * when the list was last refreshed.
     */
    private class StationStationListAdapter extends BaseExpandableListAdapter {
        private List<Bus> stationBuss;

        public StationStationListAdapter(List<Bus> stationBuss) {
            // A copy: the search tasks refill the activity's list on a worker thread.
            this.stationBuss = new ArrayList<Bus>(stationBuss);
            if (null != offlineStationQuery) {
                isOffline = offlineStationQuery.isChecked();
            }
        }

        @Override
        public int getGroupCount() {
            return stationBuss.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child per route; getChildView writes every segment into that single row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return stationBuss.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // With one child, this returns the route's first segment.
            return stationBuss.get(groupPosition).getSegmentList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which change when the list is rebuilt.
            return false;
        }

        /**
         * Online names are cut at their first "(": "A  > B(x)" shows as "A  > B". Offline names
         * are shown whole. A fresh view is inflated on every call.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String name = stationBuss.get(groupPosition).getName();

            if (!isOffline) {
                if (-1 != name.indexOf("(")) {
                    name = name.substring(0, name.indexOf("("));
                }
            }
            View view = LayoutInflater.from(StopStopQueryActivity.this).inflate(R.layout.station_group_item, null);
            TextView nameTextView = (TextView) view.findViewById(R.id.groupName);
            nameTextView.setText(name);
            return view;
        }

        /**
         * Builds the route description as one multi-line text. Offline, it hides the map controls
         * and lists each segment's bus, boarding stop, passed stops when present and alighting
         * stop. Online, it adds the start name, the walk before each segment, and after the last
         * segment the final walk and the end name. It also gathers the passed stops' coordinates
         * for the map.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // Tracks coordinates already added, across all segments of this one route.
            Map<String, String> repeatMap = new HashMap<String, String>();
            Bus bus = stationBuss.get(groupPosition);
            List<Segment> list = stationBuss.get(groupPosition).getSegmentList();
            View view = LayoutInflater.from(StopStopQueryActivity.this)
                    .inflate(R.layout.busline_station_station_item, null);
            ImageView viewMapBt = (ImageView) view.findViewById(R.id.sst_viewmap_button);
            TextView viewMapTextView = (TextView) view.findViewById(R.id.sst_viewmap_textview);
            viewMapTextView.setText(Html.fromHtml("<u>" + getString(R.string.view_map) + "</u>"));

            TextView textView = (TextView) view.findViewById(R.id.stationItemName);
            textView.setHorizontallyScrolling(false);
            textView.setSingleLine(false);
            textView.setTextSize(14.0f);
            StringBuffer buffer = new StringBuffer();
            StringBuffer xyBuffer = new StringBuffer();
            // Guards the segment index; a route with no segments renders blank text.
            if (stationBuss.get(groupPosition).getSegmentList().size() > childPosition) {
                if (isOffline) {
                    viewMapBt.setVisibility(View.GONE);
                    viewMapTextView.setVisibility(View.GONE);
                    for (int i = 0; i < list.size(); i++) {
                        Segment segment = list.get(i);
                        String passDepotNames = segment.getPassDepotName();
                        buffer.append("* ").append(segment.busName).append("\n");
                        buffer.append("     在").append(segment.startName).append(" 上车").append("\n");
                        
                        // Passed stop names are printed only when the segment has any.
                        if (passDepotNames.length() > 0) {
                            buffer.append("     途经").append(passDepotNames).append("\n");
                        }
                        buffer.append("     在").append(segment.endName).append(" 下车").append("\n");
                    }

                } else {

                    buffer.append("* 起点 ：").append(bus.startName).append("\n");
                    // Index of the last segment, where the end lines and map link are added.
                    int j = list.size() - 1;
                    for (int i = 0; i < list.size(); i++) {
                        Segment segment = list.get(i);
                        String passDepots = segment.getPassDepotCoordinate();
                        String passDepotNames = segment.getPassDepotName();
                        if (null != passDepots && !"".equals(passDepots)) {
                            // Coordinates split on commas and names on spaces: "x1,y1,x2,y2" with
                            // "A B" gives "x1,y1,A,x2,y2,B," in xyBuffer, trailing comma included.
                            String[] depots = passDepots.split(",");
                            String[] names = passDepotNames.split(" ");
                            // coordinates come in x,y pairs, one pair per passed station name
                            for (int k = 0, n = 0; k < depots.length && n < names.length; k += 2, n++) {
                                // A final coordinate without a partner is skipped.
                                if (k + 1 < depots.length) {
                                    String xy = depots[k] + depots[k + 1];
                                    if (!repeatMap.containsKey(xy)) {
                                        xyBuffer.append(depots[k]).append(",").append(depots[k + 1]).append(",")
                                                .append(names[n]).append(",");
                                        repeatMap.put(xy, "");
                                    }
                                }
                            }

                        }
                        buffer.append("* 步行").append(segment.footLength).append("米  至  ").append(segment.startName).append("\n");
                        buffer.append("* ").append(segment.busName).append("\n");
                        buffer.append("     在").append(segment.startName).append(" 上车").append("\n");
                        buffer.append("     在").append(segment.endName).append(" 下车").append("\n");

                        // Reached once, on the last segment; the break leaves the loop after the
                        // end lines and map link are set up.
                        if (i == j) {
                            buffer.append("* 步行").append(bus.footEndLength).append("米到终点").append("\n");
                            buffer.append("* 终点 ：").append(bus.endName);
                            // Copied into a final local so the click listener can capture it.
                            final String xys = xyBuffer.toString() ;
                            // 预览地图
                            View.OnClickListener onClickListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The map screen is removed from the task when the task is
                                    // reset, for example when it is relaunched from the launcher.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    // Opens CityBusMapActivity by class name, passing the gathered
                                    // triples as xys and a fixed markcode extra.
                                    intent.setClassName(StopStopQueryActivity.this, CityBusMapActivity.class.getName());
                                    intent.putExtra("xys", xys);
                                    intent.putExtra("markcode", "2");
                                    startActivity(intent);
                                }
                            };

                            // The icon and the underlined label open the same map.
                            viewMapBt.setOnClickListener(onClickListener);
                            viewMapTextView.setOnClickListener(onClickListener);
                            break;
                        }
                    }
                }
            }
            textView.setText(buffer.toString());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable; the map icon and label take their own clicks.
            return false;
        }

    }

    /**
     * One watcher per input, chosen by "from" or "to". It shows or hides the clear button, swaps
     * the hint, and removes the warning style once text appears, reading and writing the
     * activity's shared warning flags.
     */
    private class StationTextWatcher implements TextWatcher {
        private AutoCompleteTextView searchInputView;

        private ImageView searchWarning;

        private ImageButton clearText;

        private String whichStation;

        /**
         * Any string other than "from" or "to" leaves all three references null.
         */
        public StationTextWatcher(String whichStation) {
            this.whichStation = whichStation;
            if ("from".equals(whichStation)) {
                searchInputView = fromSearchInputView;
                searchWarning = fromSearchWarning;
                clearText = fromClearText;
            } else if ("to".equals(whichStation)) {
                searchInputView = toSearchInputView;
                searchWarning = toSearchWarning;
                clearText = toClearText;
            }
        }

        /**
         * Returns false when whichStation is neither "from" nor "to".
         */
        private boolean getWarningState() {
            if ("from".equals(whichStation)) {
                return isFromWarningState;
            } else if ("to".equals(whichStation)) {
                return isToWarningState;
            }

            return false;
        }

        /**
         * Any value other than "from" gets the end-station hint.
         */
        private int getHint() {
            if ("from".equals(whichStation)) {
                return R.string.from_station_input_hint;
            }
            return R.string.to_station_input_hint;
        }

        private void setWarningState(boolean isWarningState) {
            if ("from".equals(whichStation)) {
                isFromWarningState = isWarningState;
            } else if ("to".equals(whichStation)) {
                isToWarningState = isWarningState;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reacts only when the edited text belongs to this watcher's own input.
            if (searchInputView.getText() == s) {
                // Blank text brings the hint back and hides the clear button; otherwise the hint
                // is cleared.
                if ("".equals(searchInputView.getText().toString().trim())) {
                    searchInputView.setHint(getHint());
                    clearText.setVisibility(View.INVISIBLE);
                } else {
                    searchInputView.setHint("");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Non-blank text shows the clear button. If the input was in warning state, it restores
         * the normal background, hides the warning icon and clears the flag, so this happens once
         * per warning.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!"".equals(searchInputView.getText().toString().trim())) {
                clearText.setVisibility(View.VISIBLE);
                if (getWarningState()) {
                    searchInputView.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_search_bg));
                    searchWarning.setVisibility(View.INVISIBLE);
                    setWarningState(false);
                }
            } else {
                clearText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
