/*
 * Province and city picker shown when the location is unknown, built on the same layout and wheel
 * setup as HometownDialog. initViews hides the cancel button and sets the tip "无法定位,请选择您的所在地", so
 * confirm is the only button left. The province wheel comes from MyApplication.filter_province,
 * and the city wheel from the city map entry for selectedCity. Tapping the current province item
 * records it and reloads the cities for it. Confirm passes the pair to the listener and dismisses.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

//无法定位时选择所在地
public class LocatedHometownDialog  extends Dialog {
    private Window window = null;
    /**
     * Stays "直辖市" until the current province item is clicked.
     */
    private String selectedProvince = "直辖市";
    private String selectedCity = "直辖市";
    /**
     * Must be set before confirm is pressed.
     */
    private OnHometownListener listener;
    /** 取消按钮 **/
    private Button cancelButton;
    /** 确定按钮 **/
    private Button sureButton;
    /** 省控件 */
    private WheelView provinceWheel;
    /** 市控件 **/
    private WheelView cityWheel;
    /** 提示文字 **/
    private TextView tipText;
    /**
     * 对话框的内容view
     */
    public View contentView;

    /**
     * Unlike HometownDialog, this constructor does not turn on dismissal by touching outside.
     */
    public LocatedHometownDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.yh_user_personaldetail_hometowndialog, null);
        this.setContentView(contentView);
        window = this.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // As in HometownDialog, the province comes from the last one picked and the city
                // from the wheel's current value. A listener must be set before confirm is pressed.
                listener.onHometown(selectedProvince, cityWheel.getCurrentItemValue());
                dismiss();
            }
        });
    }

    /**
     * The two-argument constructor builds the wheels first; city is assigned afterwards.
     */
    public LocatedHometownDialog(Context context, int theme,String city) {
        this(context, theme);
        selectedCity = city;
    }

    void initViews(){
        tipText = (TextView) findViewById(R.id.personaldetail_hometowndialog_text);
        cancelButton = (Button) findViewById(R.id.personaldetail_hometowndialog_cancel_btn);
        sureButton = (Button) findViewById(R.id.personaldetail_hometowndialog_sure_btn);
        provinceWheel = (WheelView) contentView.findViewById(R.id.provincewheel);
        cityWheel = (WheelView) contentView.findViewById(R.id.citywheel);

        provinceWheel.setAdapter(new ArrayWheelAdapter(MyApplication.filter_province));
        provinceWheel.setCurrentItem(MyApplication.filter_province.length);
        provinceWheel.setCyclic(true);
        provinceWheel.setInterpolator(new AnticipateOvershootInterpolator());

        // Hiding cancel leaves confirm as the only button that closes the dialog.
        cancelButton.setVisibility(View.GONE);
        tipText.setText("无法定位,请选择您的所在地");

        provinceWheel.setNowitemClickListener(new WheelView.OnNowItemClickListener() {

            @Override
            public void onNowItemClick(String text) {
                selectedProvince = text;
                // A province with no entry in the city map makes .length throw
                // NullPointerException.
                cityWheel.setAdapter(new ArrayWheelAdapter(MyApplication
                        .getFilterCitiesMap().get(text)));
                cityWheel.setCurrentItem(MyApplication.getFilterCitiesMap()
                        .get(text).length);
            }
        });

        // selectedCity, "直辖市" by default, must be a key of the city map.
        cityWheel.setAdapter(new ArrayWheelAdapter(MyApplication.getFilterCitiesMap().get(selectedCity)));
        cityWheel.setCurrentItem(MyApplication.getFilterCitiesMap()
                .get(selectedCity).length);
        cityWheel.setCyclic(true);
        cityWheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    public void setOnHometownListener(OnHometownListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the province and city chosen at confirm.
     */
    public interface OnHometownListener {
        public void onHometown(String selectedProvince, String selectedCity);
    }
}
