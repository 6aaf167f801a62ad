/*
 * Shows the app's help screen: a fixed description text followed by a version line built from
 * ConfigVersion fields and the installed package's version name.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.sq.sdk.version.ConfigVersion;

public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// FR is used when it is non-empty and not "xxxx", otherwise KLINK under the same test; if
		// neither passes, this part of the version line stays empty.
		String fr_or_klink = "";
		if(ConfigVersion.FR != null && !"".equals(ConfigVersion.FR) && !"xxxx".equals(ConfigVersion.FR)){
			fr_or_klink = ConfigVersion.FR;
		}else {
			if(ConfigVersion.KLINK != null && !"".equals(ConfigVersion.KLINK) && !"xxxx".equals(ConfigVersion.KLINK)){
				fr_or_klink = ConfigVersion.KLINK;
			}
		}
		// Stays null if the package lookup throws, and the string concatenation below then prints
		// it as null after the v.
		String versionName = null;
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView textview = (TextView)this.findViewById(R.id.txt_help);
		// The version line ends with 121017, ANSITEID, a space, then FR or KLINK joined directly
		// to v and the version name.
		String helpText = "　　天天漫画，新阅读新体验，畅快感无与伦比！天天漫画是一款手机漫画客户端软件,同时支持Android系统平板电脑应用,软件提供大量精品漫画在线阅读和高清下载,并且即时更新！\n【增改项目】\n　　1. 打开软件时，如果当前是wifi网络自动下载未完成的任务\n\t   2. 修复软件bug \n【内容特色】\n　　1.看图流畅，漫画分类详细，内容丰富，涵盖近千部日本，欧美及国内主流漫画。\n　　2.即时更新 火影、海贼王、死神等热门漫画，与日本同步第一时间更新，让你天天有“新”看。\n　　3.内容强大：涵盖大量四格、六格搞笑漫画，乌龙院，爆笑三国，老夫子等，没有你看不到只有你想不到。\n【软件详解】\n　　1.新漫上架：在这里您可以快速查询喜爱的漫画是否有新的章节推出。\n　　2.热门排行：排行榜单帮您找寻时下热门漫画。\n　　3.免费阅读：所有高清漫画完全免费，您可以轻松自由的下载阅读。\n　　4.本地阅读：成功下载的漫画可快速调用浏览无需连网，还可自主管理。\n　　5.性能优越：本软件系统消耗低，内存占用小，阅读体验极为流畅。\n　　6.完美操作：高清漫画阅读支持全屏多点拖拽及缩放，操作简单易上手。\n　　7.自动书签：阅读时自动保存书签，保留阅读进度，想停就停，想看就看！\n　　8.网络优化：多个服务端供您选择，最大可能的保证看图速度。\n【操作说明】\n　　1.漫画封面页简介可点触查看更多内容。\n　　2.漫画目录页下载高清套图，可再次点击进入单本漫画下载管理页。\n　　3.看图浏览时，新手引导可在屏幕中央触发。\n【版本】\n　　121017 "+ConfigVersion.ANSITEID+" "+fr_or_klink+"v"+versionName;
		textview.setText(helpText);
	}
	
}
