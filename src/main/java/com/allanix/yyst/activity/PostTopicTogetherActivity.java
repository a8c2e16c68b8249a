/*
 * Reuses PostTopicActivity and, after the parent's onCreate, replaces the default typeid "5" with
 * the "forum_id" extra.
 */
package com.allanix.yyst.activity;

import android.os.Bundle;

/**
 * 在扎推里发帖：同广场发帖，发到传入的 forum_id
 */
public class PostTopicTogetherActivity extends PostTopicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeid = getIntent().getStringExtra("forum_id");
	}
}
