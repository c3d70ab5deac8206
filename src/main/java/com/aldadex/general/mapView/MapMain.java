package com.aldadex.general.mapView;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * Shows a map image with one room marked by a coloured box over the room's rectangle. The room is
 * extra "room" (a room id) or the room of extra "exhibitor" (ExhibitorObject). The map is extra
 * "map_object" (MapObject), else the map of that room, else the first map of the project.
 */
public class MapMain extends SlidingMenuActivity {

	private static final String TAG = "MapMain";

	private ImageView mapImage;
	private View roomMarker;
	private MapRoomObject room;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);

		Global appState = (Global) getApplicationContext();
		String project = appState.getProjectName();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		mapImage = (ImageView) findViewById(R.id.map_main_image);
		roomMarker = findViewById(R.id.map_main_room_marker);

		Bundle extras = getIntent().getExtras();
		MapObject map = null;
		String roomId = null;
		if (extras != null) {
			map = (MapObject) extras.getSerializable("map_object");
			roomId = extras.getString("room");
			ExhibitorObject exhibitor = (ExhibitorObject) extras.getSerializable("exhibitor");
			if (roomId == null && exhibitor != null) {
				roomId = exhibitor.getRoomId();
			}
		}

		if (roomId != null && roomId.length() > 0) {
			room = appState.getMapRoomObjectFromId(roomId, project);
		}
		if (map == null && room != null) {
			map = appState.getMapObjectFromMapRoomObject(room, project);
		}
		if (map == null) {
			ArrayList<MapObject> maps = appState.getMapList();
			if (!maps.isEmpty()) {
				map = maps.get(0);
			}
		}
		// A room on another map is not marked.
		if (room != null && map != null && !room.getMapId().equals(map.getId())) {
			room = null;
		}
		LogHelper.debug(TAG, "map: " + map + ", room id: " + roomId + ", room: " + room);

		if (room != null && room.getName().length() > 0) {
			setActionBarTitle(room.getName());
		} else if (map != null) {
			setActionBarTitle(map.getTitle());
		}

		if (map != null) {
			Bitmap bitmap = ImageHelper.loadImage(map.getImage(), null, appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState);
			if (bitmap != null) {
				mapImage.setImageBitmap(bitmap);
			}
		}

		// The marker follows the image's size, since the image is scaled to the screen's width.
		mapImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				final int width = right - left;
				final int height = bottom - top;
				// Posted: the marker's new size is laid out after this layout pass.
				mapImage.post(new Runnable() {
					@Override
					public void run() {
						placeRoomMarker(width, height);
					}
				});
			}
		});
	}

	/**
	 * Puts the marker over the room's rectangle (fractions of the image) on an image of width by
	 * height pixels.
	 */
	private void placeRoomMarker(int width, int height) {
		if (room == null || width == 0 || height == 0) {
			roomMarker.setVisibility(View.GONE);
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) roomMarker.getLayoutParams();
		int markerWidth = (int) Math.round(room.getW() * width);
		int markerHeight = (int) Math.round(room.getH() * height);
		int leftMargin = (int) Math.round(room.getX() * width);
		int topMargin = (int) Math.round(room.getY() * height);
		if (lp.width == markerWidth && lp.height == markerHeight && lp.leftMargin == leftMargin
				&& lp.topMargin == topMargin && roomMarker.getVisibility() == View.VISIBLE) {
			return;
		}
		lp.width = markerWidth;
		lp.height = markerHeight;
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		roomMarker.setLayoutParams(lp);
		roomMarker.setVisibility(View.VISIBLE);
	}
}
