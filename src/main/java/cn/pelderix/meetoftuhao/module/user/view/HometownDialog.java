/*
 * Full-width dialog with two wheels for choosing a home province and city, sent to a listener when
 * confirmed. The constructor inflates the layout, sizes the window and calls initViews, which
 * fills the province wheel from MyApplication.filter_province. It fills the city wheel from the
 * city map entry for selectedCity. Tapping the current province item records it and rebuilds the
 * city wheel from that province's entry. Cancel only dismisses; confirm reports the chosen pair
 * and then dismisses.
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

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

//家乡选择dialog
public class HometownDialog  extends Dialog {
    private Window window = null;
    /**
     * The province stays "直辖市" until a province is tapped or dragged to.
     */
    private String selectedProvince = "直辖市";
    /**
     * Used as the key into the city map when initViews first fills the city wheel.
     */
    private String selectedCity = "直辖市";
    private OnHometownSelectedListener listener;
    /** 取消按钮 **/
    private Button cancelButton;
    /** 确定按钮 **/
    private Button sureButton;
    /** 省控件 */
    private WheelView provinceWheel;
    /** 市控件 **/
    private WheelView cityWheel;
    /**
     * 对话框的内容view
     */
    public View contentView;

    public HometownDialog(Context context, int theme) {
        super(context, theme);
        // Touching outside the dialog dismisses it without calling the listener.
        this.setCanceledOnTouchOutside(true);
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
                // The city is read from the wheel at confirm time, the province from the last one
                // picked. A listener must be set before confirm is pressed.
                listener.onHometownSelected(selectedProvince, cityWheel.getCurrentItemValue());
                HometownDialog.this.dismiss();
            }
        });
    }

    /**
     * The two-argument constructor runs first and builds both wheels; city is stored only after
     * that.
     */
    public HometownDialog(Context context, int theme,String city) {
        this(context, theme);
        selectedCity = city;
    }

    void initViews(){
        cancelButton = (Button) findViewById(R.id.personaldetail_hometowndialog_cancel_btn);
        sureButton = (Button) findViewById(R.id.personaldetail_hometowndialog_sure_btn);
        // The buttons are looked up through the dialog and the wheels through contentView; both
        // work because contentView was already set as the content.
        provinceWheel = (WheelView) contentView.findViewById(R.id.provincewheel);
        cityWheel = (WheelView) contentView.findViewById(R.id.citywheel);

        provinceWheel.setAdapter(new ArrayWheelAdapter(MyApplication.filter_province));
        provinceWheel.setCurrentItem(MyApplication.filter_province.length);
        provinceWheel.setCyclic(true);
        provinceWheel.setInterpolator(new AnticipateOvershootInterpolator());
        // Only a click on the current item updates selectedProvince; scrolling the wheel alone
        // leaves it unchanged.
        provinceWheel.setNowitemClickListener(new WheelView.OnNowItemClickListener() {

            @Override
            public void onNowItemClick(String text) {
                selectedProvince = text;
                // The city map needs an entry for every province string, since .length on a
                // missing entry throws NullPointerException.
                cityWheel.setAdapter(new ArrayWheelAdapter(MyApplication
                        .getFilterCitiesMap().get(text)));
                cityWheel.setCurrentItem(MyApplication.getFilterCitiesMap()
                        .get(text).length);
            }
        });

        // selectedCity must be a key of the city map for the same reason; its default "直辖市" is
        // used here.
        cityWheel.setAdapter(new ArrayWheelAdapter(MyApplication.getFilterCitiesMap().get(selectedCity)));
        cityWheel.setCurrentItem(MyApplication.getFilterCitiesMap()
                .get(selectedCity).length);
        cityWheel.setCyclic(true);
        cityWheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    public void setOnHometownSelectedListener(OnHometownSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the province last picked and the city wheel's value at confirm time.
     */
    public interface OnHometownSelectedListener {
        public void onHometownSelected(String selectedProvince, String selectedCity);
    }
}
