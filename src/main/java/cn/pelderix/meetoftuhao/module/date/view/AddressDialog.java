/*
 * Shows a bottom-anchored dialog where the user either picks one recommended place from a list or
 * types an address, then sends that text and the picked row index to an AddressIssueListener. A
 * row click posts a message to the handler, which toggles the selection flags on the shared place
 * objects, copies the chosen name into the edit field and stops keyboard input while a place is
 * picked. Each text change re-runs afterTextChanged, which enables the issue button only while the
 * field is non-empty. setListener must be called before the issue button is pressed.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.RecommendPlace;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AddressDialog extends Dialog implements View.OnClickListener,
		TextWatcher {
	private Window window = null;
	private LayoutInflater inflater;
	private View contentView;
	private EditText addressEdit;
	private ListView addressList;
	private Button issueButton;
	/**
	 * Filled from the constructor's list, so the list itself is separate but the RecommendPlace
	 * objects are shared and their selected flags change for the caller too.
	 */
	private List<RecommendPlace> places = new ArrayList<RecommendPlace>();
	private PlaceAdapter adapter;
	public AddressIssueListener listener;
	/**
	 * Id of the picked place, set on selection and null when nothing is picked.
	 */
	private String selectedPlaceId;
	/**
	 * -1 means no recommended place is selected.
	 */
	private int selectedIndex = -1;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only by a row click, with the row position in arg1 and its RecommendPlace in
			// obj.
			case 111:
				RecommendPlace place = (RecommendPlace) msg.obj;
				selectedIndex = msg.arg1;
				// Tapping the row that is already picked deselects it; removing and re-adding the
				// place at the same index leaves the list order unchanged, and clearing the text
				// disables the issue button through afterTextChanged.
				if (place.isSelected()) {
					// 表示已经选中，取消选中
					place.setSelected(false);
					places.remove(selectedIndex);
					places.add(selectedIndex, place);
					addressEdit.setText("");
					addressEdit.setHint("选择或填写约会地点");
					selectedPlaceId = null;
					selectedIndex = -1;
					addressEdit.setText("");
					addressEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					// Clearing every flag and then setting only the tapped index keeps at most one
					// place picked; for example, with row 2 picked, tapping row 0 clears row 2 and
					// sets row 0.
					for (int i = 0; i < places.size(); i++) {
						if (places.get(i).isSelected()) {
							places.get(i).setSelected(false);
						}
						if (i == selectedIndex) {
							places.get(i).setSelected(true);
						}
					}
					// Setting the name fires afterTextChanged, which enables the issue button for
					// a non-empty name; TYPE_NULL keeps the field showing just that name until the
					// row is deselected.
					addressEdit.setText(place.getName());
					selectedPlaceId = place.getPlaceId();
					addressEdit.setInputType(InputType.TYPE_NULL);
				}
				// Redraws the rows so each choose icon matches its place's flag.
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * The places argument must not be null, because addAll on null throws a NullPointerException.
	 */
	public AddressDialog(Context context, int theme, List<RecommendPlace> places) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_createdate_address, null);
		setContentView(contentView);
		window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.places.addAll(places);
		initViews();
	}

	private void initViews() {
		addressEdit = (EditText) contentView
				.findViewById(R.id.createdate_address_et);
		addressList = (ListView) contentView
				.findViewById(R.id.createdate_address_lv);
		issueButton = (Button) contentView
				.findViewById(R.id.createdate_address_issue_btn);
		// With no places the list stays hidden and no adapter is made, so no row click can reach
		// the handler.
		if (places != null && places.size() > 0) {
			showPlaces();
		} else {
			addressList.setVisibility(View.GONE);
		}
		addressEdit.addTextChangedListener(this);
		issueButton.setOnClickListener(this);
	}

	/**
	 * Clears any selected flags the caller's places carry, so the dialog opens with nothing
	 * picked, matching selectedIndex at -1.
	 */
	private void showPlaces() {
		adapter = new PlaceAdapter();
		addressList.setAdapter(adapter);
		addressList.setVisibility(View.VISIBLE);
		for (int i = 0; i < places.size(); i++) {
			if (places.get(i).isSelected()) {
				places.get(i).setSelected(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void setListener(AddressIssueListener listener) {
		this.listener = listener;
	}

	public interface AddressIssueListener {
		void onIssue(String address, int index);
	}

	@Override
	public void afterTextChanged(Editable text) {
		// Typed text and a picked name go through this same check, so the button state always
		// follows the field.
		if (text.toString().equals("")) {
			issueButton.setEnabled(false);
			issueButton.setBackgroundResource(R.drawable.meet_btn_cancle_shape);
		} else {
			issueButton.setEnabled(true);
			issueButton.setBackgroundResource(R.drawable.meet_btn_issue_bg);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createdate_address_issue_btn:
			// A typed address with no picked place is sent with index -1.
			if (!TextUtils.isEmpty(addressEdit.getText().toString())) {
				listener.onIssue(addressEdit.getText().toString(),
						selectedIndex);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the dialog's places list directly, and uses the row position as the item id.
	 */
	private class PlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return places.size();
		}

		@Override
		public Object getItem(int position) {
			return places.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PlaceViewHolder holder;
			// Only new rows are inflated and have their views looked up; recycled rows take the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.createdate_address_listview_item, null);
				holder = new PlaceViewHolder();
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.createdate_address_item_rl);
				holder.imageView = (SimpleDraweeView) convertView
						.findViewById(R.id.createdate_address_item_img);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.createdate_address_item_title);
				holder.chooseImage = (ImageView) convertView
						.findViewById(R.id.createdate_address_item_choose_img);
				convertView.setTag(holder);
			} else {
				holder = (PlaceViewHolder) convertView.getTag();
			}

			final RecommendPlace place = places.get(position);
			holder.titleText.setText(place.getName());
			if (place.isSelected()) {
				holder.chooseImage
						.setImageResource(R.drawable.issuedate_btn_choose_pre);
			} else {
				holder.chooseImage
						.setImageResource(R.drawable.issuedate_btn_choose_nor);
			}
			// The click listener is replaced on every bind, so a recycled row posts its current
			// position and place rather than those of the row it showed before.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.obtainMessage(111, position, 0, place)
							.sendToTarget();
				}
			});
			// Builds the full URL from the place's image path with ImageUrlUtils, and the Fresco
			// view loads it.
			holder.imageView.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(place
					.getImagePath())));
			return convertView;
		}

		public class PlaceViewHolder {
			private SimpleDraweeView imageView;
			private TextView titleText;
			private ImageView chooseImage;
			private RelativeLayout itemLayout;
		}

	}
}
