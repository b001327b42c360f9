/*
 * Fills a list of about-screen actions from IAboutAction items, drawing each one as either a
 * choice row (label and icon) or a section row (label only). getView reads the item's type and
 * hands off to one of two builders. Each builder inflates view_about_action only when no view is
 * recycled, and keeps its TextView (plus the ImageView for choices) in a holder stored in the
 * view's tag. getItemViewType returns that same type so the list recycles rows per type, and
 * isEnabled defers to each item so rows can be made unclickable.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.ui.AboutActionChoice;
import com.elvalix.android.mobile.ui.AboutActionSectionItem;
import com.elvalix.android.mobile.ui.IAboutAction;

import java.util.List;

public class AboutActionsAdapter extends ArrayAdapter<IAboutAction> {

	
	/**
	 * Built once from the constructor's context and shared by both row builders.
	 */
	private LayoutInflater mInflater;
	/**
	 * Must cover every value getType returns, since getItemViewType passes that value straight
	 * through as the view type index.
	 */
	private static final int VIEW_TYPE_COUNT = 2;

	
	private static class SectionItemHolder {
		private TextView labelView;
	}

	
	private static class ChoiceItemHolder {
		private TextView labelView;
		private ImageView iconView;
	}
	
	
	/**
	 * The cast assumes menuItem is an AboutActionChoice; getView only routes items of the choice
	 * type here.
	 */
	private View getChoiceItemView(View convertView, ViewGroup parentView, IAboutAction menuItem) {
		
		View view;
		AboutActionChoice choiceItem = (AboutActionChoice) menuItem;

		if (convertView == null) {
			
			view = mInflater.inflate(R.layout.view_about_action, parentView, false);
			final TextView labelView = (TextView) view.findViewById(R.id.txtActionLbl);
			final ImageView iconView = (ImageView) view.findViewById(R.id.imgActionIcon);					

			ChoiceItemHolder navMenuItemHolder = new ChoiceItemHolder();
			navMenuItemHolder.labelView = labelView;
			navMenuItemHolder.iconView = iconView;
			view.setTag(navMenuItemHolder);
		
		} else {
			view = convertView;
		}

		// The holder is read from the tag whether the view is new or recycled, so the label and
		// icon are rebound in both cases.
		ChoiceItemHolder holder = (ChoiceItemHolder) view.getTag();
		holder.labelView.setText(choiceItem.getLabel());
		// getIcon is passed as a drawable resource id.
		holder.iconView.setImageResource(choiceItem.getIcon());

		return view;
	}

	
	/**
	 * Uses the same layout as a choice row, but only the label view is kept and bound; the icon
	 * view is left untouched.
	 */
	private View getSectionItemView(View convertView, ViewGroup parentView,	IAboutAction menuItem) {
		
		View view;
		AboutActionSectionItem sectionItem = (AboutActionSectionItem) menuItem;

		if (convertView == null) {
			view = mInflater.inflate(R.layout.view_about_action, parentView, false);
			final TextView labelView = (TextView) view.findViewById(R.id.txtActionLbl);
			
			SectionItemHolder navMenuItemHolder = new SectionItemHolder();
			navMenuItemHolder.labelView = labelView;
			view.setTag(navMenuItemHolder);
		
		} else {
			view = convertView;
		}

		
		SectionItemHolder holder = (SectionItemHolder) view.getTag();
		holder.labelView.setText(sectionItem.getLabel());
		return view;
	}
	
	
	
	/**
	 * textViewResourceId goes only to the ArrayAdapter superclass; rows are built by the two
	 * builders.
	 */
	public AboutActionsAdapter(Context context, int textViewResourceId,	List<IAboutAction> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		IAboutAction menuItem = getItem(position);

		// Type 1 is a choice item, anything else is a section header
		if (menuItem.getType() == IAboutAction.ITEM_TYPE_CHOICE) {
			view = getChoiceItemView(convertView, parent, menuItem);
		} else {
			view = getSectionItemView(convertView, parent, menuItem);
		}
		return view;
	}

	

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	
	
	@Override
	public int getItemViewType(int position) {
		// Returning the item's type lets the list hand back only views made by the same builder,
		// which keeps the holder casts in the builders valid.
		return getItem(position).getType();
	}

	
	
	/**
	 * Returning false for an item makes its row not selectable or clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}
}
