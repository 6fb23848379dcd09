/*
 * Lists composition titles from a search result and lets the user search again. The result comes
 * first from the starting intent and later from SearchActivity. show replaces the list each time
 * and keeps that intent, whose extras are passed back to SearchActivity so it opens with the
 * current search.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrevex.math.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositionActivity extends SwipableActivity {

    private static final int REQUEST_SEARCH = 1;

    private ArrayAdapter<String> mAdapter;

    private TextView mSearchView;

    /**
     * The last intent shown; its extras seed the next search.
     */
    private Intent mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composition);
        initGestures();
        initHeader();
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findView(R.id.composition_list)).setAdapter(mAdapter);
        mSearchView = (TextView) findView(R.id.composition_search);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivityContext(), SearchActivity.class)
                        .putExtras(mResult), REQUEST_SEARCH);
            }
        });
        show(getIntent());
    }

    private void show(Intent result) {
        mResult = result;
        mSearchView.setText(result.getStringExtra("search_key"));
        mAdapter.clear();
        try {
            // Expects a JSON object with an Items array of objects that each have a title:
            // {"Items":[{"title":"A"},{"title":"B"}]} lists A, then B.
            JSONArray items = new JSONObject(result.getStringExtra("args-result")).getJSONArray("Items");
            for (int i = 0; i < items.length(); i++) {
                mAdapter.add(items.getJSONObject(i).getString("title"));
            }
        } catch (JSONException e) {
            // A result without these fields is an error, rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the current list and search text as they were.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            show(data);
        }
    }
}
