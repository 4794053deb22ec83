/*
 * Drives an animated expandable list of payment methods: each PayItem is a group header, and its
 * children are entry forms for either a bank card or a recharge card. The group and child layouts
 * are chosen through getGroupType and getActualChildType, which map an item's own type 1 to view
 * type 0 and type 2 to view type 1. Headers of the second group type rotate an arrow when they
 * expand or collapse. Pressing a form's submit button reads its fields and validates them, then
 * reports to the shared Handler: a BankCard with what 114, a RechangeCard with 115, or an error
 * text with 444.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.BankCard;
import cn.pelderix.meetoftuhao.bean.RechangeCard;
import cn.pelderix.meetoftuhao.module.pay.bean.PayItem;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;

import java.util.List;

public class PayTypeExpandableAdapter extends AnimatedExpandableListView.BaseExpandableAdapter {

	/**
	 * View type for bank-card forms, returned for child items whose own type is 1.
	 */
	private final int firstItemType = 0; // 第一种条目样式
	/**
	 * View type for recharge-card forms, returned for child items whose own type is 2.
	 */
	private final int secondItemType = 1; // 第二种条目样式
	private final int thirdItemType = 2;

	private final int firstGroupType = 0;
	private final int secondGroupType = 1; // 带箭头动画的类型
	private final int thirdGroupType = 2;

	private Context context;
	private List<PayItem> groups;
	/**
	 * In this class it is only stored and returned, through getEditable and setEditable.
	 */
	private boolean editable = false;
	/**
	 * Receives every form result: what 114 or 115 for valid data, and 444 for an error message.
	 */
	private Handler handler;

	public PayTypeExpandableAdapter(Context context, List<PayItem> groups, Handler handler) {
		this.context = context;
		this.groups = groups;
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public int getActualChildrenCount(int groupPosition) {
		return this.groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).children.get(childPosition);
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
		return false;
	}

	@Override
	public int getActualChildTypeCount() {
		// Two child view types, 0 and 1, matching what getActualChildType returns for item types 1
		// and 2.
		return 2;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getActualChildType(int groupPosition, int childPosition) {
		// Maps the child's own type onto a view type: 1 becomes 0 and 2 becomes 1, and any other
		// value is returned unchanged.
		int type = this.groups.get(groupPosition).children.get(childPosition).type;

		if (type == 1) {
			return firstItemType;
		} else if (type == 2) {
			return secondItemType;
		}

		return type;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Same mapping for groups; for example, a group of type 2 yields secondGroupType, the
		// style with the arrow.
		int type = this.groups.get(groupPosition).type;

		if (type == 1) {
			return firstGroupType;
		} else if (type == 2) {
			return secondGroupType;
		}

		return type;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_header, null);
			holder = new GroupViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.header_pay_type_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.header_pay_type_tx);
			holder.tipsView = (TextView) convertView.findViewById(R.id.header_pay_type_tips_tv); // 小提示
			holder.arrowView = (ImageView) convertView.findViewById(R.id.header_pay_type_arrow_img);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		PayItem g = (PayItem) this.getGroup(groupPosition);

		holder.titleView.setText(g.title); // 标题
		holder.iconView.setBackgroundResource(g.iconRes);

		// The tip line is hidden when empty, so a recycled header never keeps an old tip.
		if (!TextUtils.isEmpty(g.tips)) {
			holder.tipsView.setVisibility(View.VISIBLE);
			holder.tipsView.setText(g.tips);
		} else {
			holder.tipsView.setVisibility(View.GONE);
		}

		// The arrow's tag records whether the arrow is already in its expanded state. getGroupView
		// runs again on every redraw, so the animation plays only when the expansion differs from
		// that record. A null tag while expanded plays arrow_show; a set tag while collapsed plays
		// arrow_hide.
		if (this.getGroupType(groupPosition) == secondGroupType) {
			if (isExpanded) {
				if (holder.arrowView.getTag() == null) {
					holder.arrowView.setTag(new Object()); // 如果tag为空时就动画
					startArrowAnimation(holder.arrowView, R.anim.arrow_show);
				}
			} else {
				if (holder.arrowView.getTag() != null) {
					holder.arrowView.setTag(null);
					startArrowAnimation(holder.arrowView, R.anim.arrow_hide);
				}
			}
		}

		return convertView;
	}

	private void startArrowAnimation(ImageView imageView, int animID) {
		Animation anim = AnimationUtils.loadAnimation(this.context, animID);
		// fillAfter keeps the arrow at its final animated position instead of letting it snap back
		// when the animation ends.
		anim.setFillAfter(true);
		imageView.startAnimation(anim);
	}

	@Override
	public View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// The type decides both which layout to inflate and which holder class to read from a
		// recycled view's tag.
		int type = this.getActualChildType(groupPosition, childPosition);

		BankCardViewHolder bankCardHolder = null;
		RechargeCardViewHolder rechargeHolder = null;

		if (convertView == null) {
			switch (type) {

			case firstItemType:
				convertView = LayoutInflater.from(this.context).inflate(R.layout.view_content_bank_card, null);
				bankCardHolder = new BankCardViewHolder();
				bankCardHolder.commitButton = (Button) convertView.findViewById(R.id.content_bank_card_data_commit_btn);
				bankCardHolder.numberEdit = (EditText) convertView.findViewById(R.id.content_bank_card_num_et);
				bankCardHolder.phoneEdit = (EditText) convertView.findViewById(R.id.content_bank_card_mobile_et);
				bankCardHolder.idEdit = (EditText) convertView.findViewById(R.id.content_bank_card_id_et);
				bankCardHolder.nameEdit = (EditText) convertView.findViewById(R.id.content_bank_card_name_et);

				convertView.setTag(bankCardHolder);
				break;

			case secondItemType:
				convertView = LayoutInflater.from(this.context).inflate(R.layout.view_content_rechange_card, null);
				rechargeHolder = new RechargeCardViewHolder();
				rechargeHolder.commitButton = (Button) convertView.findViewById(R.id.content_rechange_card_data_commit_btn);
				rechargeHolder.numberEdit = (EditText) convertView.findViewById(R.id.content_rechange_card_num_et);
				rechargeHolder.passwordEdit = (EditText) convertView.findViewById(R.id.content_rechange_card_password_et);

				convertView.setTag(rechargeHolder);
				break;
			}

		} else {
			switch (type) {

			case firstItemType:
				bankCardHolder = (BankCardViewHolder) convertView.getTag();
				break;

			case secondItemType:
				rechargeHolder = (RechargeCardViewHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {

		case firstItemType:
			// 银行卡
			final BankCardViewHolder holder = bankCardHolder;
			// A listener is set on every bind and reads its fields through the final holder copy,
			// so a recycled row submits the fields of the form it now shows.
			bankCardHolder.commitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String number = holder.numberEdit.getText().toString();
					String idNumber = holder.idEdit.getText().toString();
					String name = holder.nameEdit.getText().toString();
					String phone = holder.phoneEdit.getText().toString();

					boolean v1 = validateBankCard(number, idNumber, name, phone);

					if (v1) {
						BankCard c = new BankCard(number, idNumber, name, phone);
						// The BankCard is sent only after validateBankCard passes; on failure that
						// method has already sent a 444 message.
						handler.obtainMessage(114, c).sendToTarget();
					}
				}
			});

			break;

		case secondItemType:
			// 点卡
			final RechargeCardViewHolder holder1 = rechargeHolder;
			rechargeHolder.commitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String number = holder1.numberEdit.getText().toString();
					String pwd = holder1.passwordEdit.getText().toString();

					boolean v1 = validateRechargeCard(number, pwd);

					if (v1) {
						RechangeCard r = new RechangeCard(number, pwd);
						// The RechangeCard is sent only after validateRechargeCard passes; on
						// failure a 444 message has already gone out.
						handler.obtainMessage(115, r).sendToTarget();
					}
				}
			});

			break;
		}

		return convertView;
	}

	/**
	 * 验证充值卡的数据
	 * 
	 * @param number 序列号
	 * @param password 密码
	 */
	protected boolean validateRechargeCard(String number, String password) {

		// Stays null while every check passes. The checks stop at the first failure: number "12a5"
		// yields 序列号不正确 even when the password is empty.
		String error = null;

		if (TextUtils.isEmpty(number)) {
			error = "请输入序列号";
		} else {
			if (!number.matches("[0-9]+")) {
				error = "序列号不正确";
			} else {
				if (TextUtils.isEmpty(password)) {
					error = "请输入密码";
				} else {
					if (!password.matches("[0-9]+")) {
						error = "密码不正确";
					}
				}
			}
		}

		// An error goes to the handler as what 444 with the message text, and false tells the
		// caller to send nothing else.
		if (!TextUtils.isEmpty(error)) {
			this.handler.obtainMessage(444, error).sendToTarget();
			return false;
		}

		return true;
	}

	/**
	 * 验证银行卡的数据
	 * 
	 * @param number 银行卡号
	 * @param idNumber 身份证号
	 * @param name 姓名
	 * @param phone 电话号码
	 */
	protected boolean validateBankCard(String number, String idNumber, String name, String phone) {

		// Checks run in order: card number, phone, ID number, then name, stopping at the first
		// failure. Number and phone must be digits only, the ID digits with an optional final X;
		// the name only has to be non-empty.
		String error = null;
		if (TextUtils.isEmpty(number)) {
			error = "请输入银行卡号";
		} else {
			if (!number.matches("[0-9]+")) {
				error = "银行卡号只能是纯数字";
			} else {

				if (TextUtils.isEmpty(phone)) {
					error = "请输入手机号码";

				} else {
					if (!phone.matches("[0-9]+")) {
						error = "填写手机号码不正确";
					} else {

						if (TextUtils.isEmpty(idNumber)) {
							error = "请输入开卡人身份证号";

						} else {
							// The pattern allows an X only at the end: "123X" and "123x" pass, but
							// "12X3" fails.
							if (!idNumber.matches("[0-9]+[Xx]?")) {
								error = "填写的身份证号不正确";
							} else {

								if (TextUtils.isEmpty(name)) {
									error = "请输入开卡人姓名";

								}

							}

						}// 验证身份证

					}

				}// end 验证手机号码

			}

		}// end 银行卡号

		// Reports the same way as validateRechargeCard: what 444 with the message, then false.
		if (!TextUtils.isEmpty(error)) {
			this.handler.obtainMessage(444, error).sendToTarget();
			return false;
		}

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are forms rather than selectable rows; input happens through their own fields
		// and button.
		return false;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	// group holder
	class GroupViewHolder {

		ImageView iconView; // 图标
		TextView tipsView;
		TextView titleView; // title
		ImageView arrowView; // 箭头
	}

	// 银行卡holder
	class BankCardViewHolder {

		EditText numberEdit; // 银行卡
		EditText phoneEdit; // 手机号
		EditText idEdit; // id
		EditText nameEdit; // name
		Button commitButton; // commit
	}

	// 点卡 holder
	class RechargeCardViewHolder {

		EditText numberEdit;
		EditText passwordEdit;
		Button commitButton; // commit
	}
}
