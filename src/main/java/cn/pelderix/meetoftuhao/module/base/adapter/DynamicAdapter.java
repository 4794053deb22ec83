/*
 * Binds feed entries (Dynamic with their User) to list rows. Each row has a media area whose
 * layout is picked by the entry's sex code, a text line built from a template, and the poster's
 * avatar, name, age, temperament, relationship state, VIP label, location and a count. Rows are
 * recycled through DynamicViewHolder, so the view state is rewritten on each bind. User actions go
 * out as Handler messages: 701 for a row tap and 703 for saying hello, both carrying the position
 * as the message obj, and 705 for the like area. setDynamics swaps the backing list and refreshes
 * the list.
 */
package cn.pelderix.meetoftuhao.module.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态列表
 *
 */
public class DynamicAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and replaceable through setDynamics; getCount, getItem and getItemId read it
     * directly.
     */
    public List<Dynamic> dynamics;
    private Handler handler;
    
    
    private DisplayInfo phoneInfo;
    private int contentWidth;
    private int coverSize;

	public DynamicAdapter(Context context, Handler handler, List<Dynamic> dynamics) {
        this.dynamics = dynamics;
        this.handler = handler;
        this.context = context;
        
        
        phoneInfo = MyApplication.phoneInfo;
		contentWidth = phoneInfo.height - phoneInfo.dpToPx(88 + 16);
		coverSize = 150;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the entries' own dynamic ids, not their positions.
        return dynamics.get(position).getDynamicId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
   
 
        // The holder is created only when a row is inflated, and reused rows get it back from the
        // tag. Every per-row setting below must therefore be written on every bind.
        DynamicViewHolder holder = null;
        if (convertView == null) {
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meet_infos_list, null);
            holder = new DynamicViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.yh_home_dynamics_item_img);
            holder.themeText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_theme_tx);
            holder.themeIcon = (ImageView) convertView.findViewById(R.id.yh_home_dynamics_item_theme_img);
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.yh_home_dynamics_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_name_tx);
            holder.cityText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_city_tx);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.yh_home_dynamics_item_video_img);
            holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.yh_home_dynamics_item_img_rl);
            holder.multiImageContainer = (RelativeLayout) convertView.findViewById(R.id.yh_home_dynamics_item_multi_img_rl);
            holder.multiImageText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_multi_img_tx);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.yh_home_dynamics_item_vipLevel_img);

            holder.sayHelloButton = (LinearLayout) convertView.findViewById(R.id.yh_home_dynamics_item_sayhello_btn);
            holder.sayHelloText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_sayhello_tv);
            holder.sayHelloIcon = (ImageView) convertView.findViewById(R.id.yh_home_dynamics_item_sayhello_img);

            holder.ageText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_woman_age_tx);
            holder.temperamentText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_temperament_tx);
            holder.zanCountText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_zan_no_tx);
            holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.yh_home_dynamics_item_zan_ly);
            holder.zanButton = (Button) convertView.findViewById(R.id.yh_home_dynamics_item_zan_btn);
            holder.loveStateText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_love_state_tx);
            holder.sexView = convertView.findViewById(R.id.yh_home_dynamics_item_sex_view);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.yh_home_dynamics_item_woman_age_img);
            holder.timeText = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_time_tx);
            convertView.setTag(holder);
        } else {
            holder = (DynamicViewHolder) convertView.getTag();
        }

        final Dynamic dynamic = dynamics.get(position);
        // The user is read without a null check, so each Dynamic here must carry a User.
        final User user = dynamic.getUser();


        Logger.d("user.getSayHelloStep()","user.getSayHelloStep()"+user.getSayHelloStep());
        // A say-hello step of exactly 0 means the greeting is done: the button shows the grey 已打招呼
        // state and is disabled. A null step or any other value shows the active purple 打招呼 state.
        if(user.getSayHelloStep()!= null && user.getSayHelloStep() == 0){
            holder.sayHelloIcon.setVisibility(View.VISIBLE);
            holder.sayHelloIcon.setImageResource(R.drawable.dynamic_btn_sayhi_pre);      //已经打过招呼显示 ”已打招呼“ 按钮
            holder.sayHelloText.setText("已打招呼");
            holder.sayHelloText.setTextColor(Color.parseColor("#A2A9B2"));
            holder.sayHelloButton.setBackgroundResource(R.drawable.meet_home_dynamics_item_btn_pre_bg);
            holder.sayHelloButton.setEnabled(false);
        }else {
            holder.sayHelloIcon.setVisibility(View.VISIBLE);
            holder.sayHelloIcon.setImageResource(R.drawable.dynamic_btn_sayhi_nor);
            holder.sayHelloText.setText("打招呼");
            holder.sayHelloText.setTextColor(Color.parseColor("#9563F7"));
            holder.sayHelloButton.setBackgroundResource(R.drawable.meet_home_dynamics_item_btn_bg);
            holder.sayHelloButton.setEnabled(true);
            // The listener is attached only in the active branch. A recycled row that later takes
            // the done branch keeps its old listener, but setEnabled(false) stops it from firing.
            holder.sayHelloButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This obtainMessage(int, Object) overload boxes the position into the message
                    // obj, not arg1.
                    handler.obtainMessage(703,position).sendToTarget();
                }
            });

        }


        String imageUrl = "";

        // themed is a field but is reset at the start of each bind. It only carries the -2 case of
        // the current row down to the text formatting below.
        themed = false;

        // Hidden on every bind so the count badge appears only for case 1 with more than one
        // share. Otherwise a recycled row would keep an earlier row's badge.
        holder.multiImageContainer.setVisibility(View.GONE);
        if (dynamic.getSex() != null) {
        	// The sex code of the entry picks the media layout. -2 is a themed image with the
        	// theme icon, 1 is an image with an optional count badge, 0 is an image with the video
        	// icon, and 2 is text only with the image area hidden.
        	switch(dynamic.getSex()) {
        	
        	case -2:
        		themed = true;
        		holder.imageContainer.setVisibility(View.VISIBLE);
            	holder.videoIcon.setVisibility(View.GONE);
            	holder.themeIcon.setVisibility(View.VISIBLE);
                
        		// The image source is the title when it is non-empty, otherwise the cover URL. The
        		// chosen value is expanded to a full URL by ImageUrlUtils.getFullUrl before
        		// loading.
        		if (!TextUtils.isEmpty(dynamic.getTitle())){
                    int latitude = dynamic.getLatitude();
                    int longitude = dynamic.getLongitude();
                    imageUrl = dynamic.getTitle();
                } else
                if (!TextUtils.isEmpty(dynamic.getCoverUrl())) {
                    int distance = Double.valueOf(dynamic.getDistance()).intValue();
                    int score = Double.valueOf(dynamic.getScore()).intValue();
                    imageUrl = dynamic.getCoverUrl();
                }
        		holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(imageUrl)));
        		
        		break;
        	case 1:
        		holder.imageContainer.setVisibility(View.VISIBLE);
            	holder.videoIcon.setVisibility(View.GONE);
            	holder.themeIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(dynamic.getTitle())){
                    int latitude = dynamic.getLatitude();
                    int longitude = dynamic.getLongitude();
                    imageUrl = dynamic.getTitle();
                } else
                if (!TextUtils.isEmpty(dynamic.getCoverUrl())) {
                    int distance = Double.valueOf(dynamic.getDistance()).intValue();
                    int score = Double.valueOf(dynamic.getScore()).intValue();
                    imageUrl = dynamic.getCoverUrl();
                }
        		holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(imageUrl)));
        		Logger.d("图片地址",""+imageUrl);
        		// The badge shows the share count only from 2 up, so 3 shows "3" while 0 or 1
        		// leaves it hidden.
        		if (dynamic.getShareCount() > 1) {
        			holder.multiImageContainer.setVisibility(View.VISIBLE);
        			holder.multiImageText.setText("" + dynamic.getShareCount());
        		}
        		break;
        	case 0:
        		holder.imageContainer.setVisibility(View.VISIBLE);
            	holder.videoIcon.setVisibility(View.VISIBLE);
            	holder.themeIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(dynamic.getTitle())){
                    int latitude = dynamic.getLatitude();
                    int longitude = dynamic.getLongitude();
                    imageUrl = dynamic.getTitle();
                } else
                if (!TextUtils.isEmpty(dynamic.getCoverUrl())) {
                    int distance = Double.valueOf(dynamic.getDistance()).intValue();
                    int score = Double.valueOf(dynamic.getScore()).intValue();
                    imageUrl = dynamic.getCoverUrl();
                }
                holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(imageUrl)));
        		break;
        	case 2:
                Logger.d("纯文字动态", "纯文字动态");
                // Text-only entries hide the image container and the theme icon and load no image.
                holder.imageContainer.setVisibility(View.GONE);
            	holder.themeIcon.setVisibility(View.GONE);
        		break;
        	}
        }
        
        
        // The nickname serves as a template for the theme line; when it is null or empty the line
        // is hidden.
        String content = dynamic.getNickname();
        if (TextUtils.isEmpty(content)) {
        	holder.themeText.setVisibility(View.GONE);
        } else {
        	holder.themeText.setVisibility(View.VISIBLE);
        	// With no content to insert, the template is shown as it is.
        	if (dynamic.getContent() == null || dynamic.getContent().equals("")) {
        		if (themed) {
        			// Seven leading spaces are added only for themed rows, which are the rows
        			// where themeIcon was made visible.
        			holder.themeText.setText(String.format("       %s", content));
        		} else {
        			holder.themeText.setText(content);
        		}
        	} else {
            	List<Integer> indexs = new ArrayList<Integer>();
            	String regex = "@REPLACE_CONTENT@";
            	Pattern pattern = Pattern.compile(regex);
            	Matcher matcher = pattern.matcher(content);
            	while (matcher.find()) {
            		int index = matcher.start(); 
            		indexs.add(index);
            	}
            	if (indexs.size() > 0) {
            		content = content.replace("@REPLACE_CONTENT@", dynamic.getContent());

                	if (themed) {
                		holder.themeText.setText(String.format("       %s", content));
                	} else {
                		holder.themeText.setText(content);
                	}
            	} else {
                	if (themed) {
                		holder.themeText.setText(String.format("       %s", content));
                	} else {
                		holder.themeText.setText(content);
                	}
            	}
            
        	}
        }

        // The avatar path is expanded to a full URL the same way as the media image.
        holder.headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(user.getHeadUrl())));
        
        holder.nameText.setText(user.getName());
        // The poster's sex picks the icon: 0 uses the woman icon and 1 the man icon.
        if (dynamic.getUser().getSex() == 0) {
        	holder.sexIcon.setImageResource(R.drawable.meet_icon_woman);
        } else
        if (dynamic.getUser().getSex() == 1) {
        	holder.sexIcon.setImageResource(R.drawable.meet_icon_man);
        } 
        // The age is always shown with 岁 appended, so 25 becomes 25岁.
        holder.ageText.setVisibility(View.VISIBLE);
        holder.ageText.setText("" + dynamic.getUser().getAge() + "岁");
        
	    // Temperament is an index into MyApplication.temperament. Null or 0 clears the text, so
	    // entry 0 of that array is never shown.
	    if (user.getTemperament() != null && user.getTemperament() != 0) {
		    holder.temperamentText.setText(MyApplication.temperament[user.getTemperament()]);
	    } else {
	    	holder.temperamentText.setText("");
	    }

        holder.zanCountText.setText("" + dynamic.getCommentCount());
        // A non-null love state shows the label and sexView. Codes 1 to 5 map to single, dating,
        // married, divorced and private, and any other code hides only the label while sexView
        // stays visible. A null state hides both.
        if (user.getLoveState() != null) {
        	holder.loveStateText.setVisibility(View.VISIBLE);
        	holder.sexView.setVisibility(View.VISIBLE);
	    	switch(user.getLoveState()) {
	    	case 1:
	    		holder.loveStateText.setText("单身");
	    		break;
	    	case 2:
	    		holder.loveStateText.setText("恋爱");
	    		break;
	    	case 3:
	    		holder.loveStateText.setText("已婚");
	    		break;
	    	case 4:
	    		holder.loveStateText.setText("离异");
	    		break;
	    	case 5:
	    		holder.loveStateText.setText("保密");
	    		break;
	    		default:
	    			holder.loveStateText.setVisibility(View.GONE);
	    			break;
	    	}
        } else {
        	holder.loveStateText.setVisibility(View.GONE);
        	holder.sexView.setVisibility(View.GONE);
        }
        
        holder.timeText.setText(dynamic.getVideoUrl());
        
        Integer level = user.getVipLevel();
        // The VIP label shows only for a level above 0; null or 0 hides it.
        if (level != null && level > 0) {
        	holder.vipIcon.setVisibility(View.VISIBLE);
            holder.vipIcon.setBackgroundResource(R.drawable.vip_label_vip);
        } else {
        	holder.vipIcon.setVisibility(View.GONE);
        }
        
        String city = user.getCity();
        String province = user.getProvince();
        // Only when both city and province are the placeholder 附近 are they replaced by the app's
        // own current city and province. If either is null afterwards, the label is cleared.
        if (TextUtils.equals(city, "附近") && TextUtils.equals(province, "附近")) {
        	city = MyApplication.getCity();
        	province = MyApplication.getProvince();
        }

        if (city != null && province != null) {
            holder.cityText.setText(ImageUrlUtils.formatLocation(province,city));
        } else {
        	holder.cityText.setText("");
        }
        // A row tap sends 701 with the position boxed as obj. The listener is reset on each bind
        // so it matches the row's current position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.obtainMessage(701, position).sendToTarget();
            }
        });

        // The like button background follows getFollowed: zan2 when true, zan1 otherwise.
        if(dynamic.getFollowed()){
            holder.zanButton.setBackgroundResource(R.drawable.yh_dynamic_item_zan2);
        }else{
            holder.zanButton.setBackgroundResource(R.drawable.yh_dynamic_item_zan1);
        }

        // A like tap sends 705 with the position as arg1, 0 as arg2 and the Dynamic captured at
        // bind time as obj. Nothing is sent when the adapter was built without a handler.
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.obtainMessage(705, position, 0, dynamic).sendToTarget();
                }
            }
        });


        return convertView;
    }

    /**
     * Per-bind flag, true only for sex code -2, read by the text formatting in getView.
     */
    private boolean themed;

    /**
     * Stores the given list reference itself, so the caller's list becomes the adapter's backing
     * data, then triggers a full redraw.
     */
    public void setDynamics(List<Dynamic> dynamics) {
        this.dynamics = dynamics;
        Logger.d("notifyDataSetChanged","notifyDataSetChanged");
        this.notifyDataSetChanged();
       
    }
    
    /**
     * Caches the row's views in its tag so lookups happen only on inflation.
     */
    class DynamicViewHolder {
        SimpleDraweeView image;
        SimpleDraweeView headImage;
        TextView timeText;
        TextView themeText;
        TextView nameText;
        ImageView sexIcon;
        ImageView videoIcon;
        ImageView themeIcon;
        ImageView vipIcon;
        RelativeLayout imageContainer;
        TextView cityText;
        RelativeLayout multiImageContainer;
        TextView multiImageText;
        LinearLayout sayHelloButton;
        TextView sayHelloText;
        ImageView sayHelloIcon;
        TextView ageText;
        TextView zanCountText;
        LinearLayout zanLayout;
        Button zanButton;
        TextView loveStateText;
        TextView temperamentText;
        View sexView;

    }
}
