/*
 * Shows a product's detail page: HTML content in a WebView above optional lines for the guide
 * text, author, anchor, editor and their intros. newInstance packs seven strings into the
 * arguments, and onCreate copies them into fields. initView loads the HTML and hides each line
 * whose string is empty, adding a label prefix to the author, anchor and editor lines. Every field
 * except content defaults to "", so those empty checks need no null test.
 */
package com.bratetia.xjlisten.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetia.xjlisten.R;

public class JDFragment extends Fragment {

    private WebView web;
    private String content="";
    private String productInstr="";
    private String anchor="";
    private String anchorIntro="";
    private String author="";
    private String authorIntro="";
    private String editor="";
    private RelativeLayout ddLl;
    private TextView ddTx;
    private TextView anchorTx;
    private TextView anchorIntroTx;
    private TextView authorTx;
    private TextView authorIntroTx;
    private TextView editorTx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if(bundle!=null){
            // Unlike the other keys, content is assigned directly, so an absent key leaves it
            // null.
            content=bundle.getString("content");
            // A missing key keeps the field at "", which initView treats as "hide this line".
            if (bundle.getString("productInstr") != null) {
                productInstr=bundle.getString("productInstr");
            }
            if(bundle.getString("anchor")!=null){
                anchor=bundle.getString("anchor");
            }
            if(bundle.getString("anchorIntro")!=null){
                anchorIntro=bundle.getString("anchorIntro");
            }

            if(bundle.getString("author")!=null){
                author=bundle.getString("author");
            }
            if(bundle.getString("authorIntro")!=null){
                authorIntro=bundle.getString("authorIntro");
            }

            if(bundle.getString("editor")!=null){
                editor=bundle.getString("editor");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_jd,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        web = (WebView) view.findViewById(R.id.web);
        // The HTML string is loaded as-is with no base URL, as UTF-8 text/html.
        web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        web.getSettings().setJavaScriptEnabled(true);
        //允许加载图片
        web.getSettings().setBlockNetworkImage(false);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the page loads, the WebView is measured with UNSPECIFIED width and height,
                // so it computes its size without limits from its parent.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                web.measure(w, h);
                }
        } );

        ddLl = (RelativeLayout)view.findViewById(R.id.ddLl);
        ddTx = (TextView)view.findViewById(R.id.ddTx);
        // For an empty guide text the whole guide layout is hidden, not just the TextView.
        if (!productInstr.equals("")) {
            String ddStr = "导读："+productInstr;
            SpannableString msp = new SpannableString(ddStr);
            // The prefix is three characters long, so the gray span covers only productInstr. For
            // an intro of "abc" the string has 6 characters and the span runs from 3 to 6.
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray6)), 3, ddStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ddTx.setText(msp);
        } else {
            //导读为空，隐藏属性
            ddLl.setVisibility(View.GONE);
        }

        anchorTx= (TextView) view.findViewById(R.id.anchor);
        anchorIntroTx = (TextView) view.findViewById(R.id.anchorIntro);
        authorTx = (TextView) view.findViewById(R.id.author);
        authorIntroTx = (TextView) view.findViewById(R.id.authorIntro);
        editorTx = (TextView) view.findViewById(R.id.editorTx);

        // Each remaining line is hidden when its string is empty. The author, anchor and editor
        // lines get a label prefix, while the intro lines show their text unchanged.
        if (author.equals("")) {
            authorTx.setVisibility(View.GONE);
        } else {
            authorTx.setText("本期作者："+author);
        }
        if (authorIntro.equals("")) {
            authorIntroTx.setVisibility(View.GONE);
        } else {
            authorIntroTx.setText(authorIntro);
        }

        if (anchor.equals("")) {
            anchorTx.setVisibility(View.GONE);
        } else {
            anchorTx.setText("本期主播："+anchor);
        }
        if (anchorIntro.equals("")) {
            anchorIntroTx.setVisibility(View.GONE);
        } else {
            anchorIntroTx.setText(anchorIntro);
        }

        if (editor.equals("")) {
            editorTx.setVisibility(View.GONE);
        } else {
            editorTx.setText("本期编辑："+editor);
        }

    }

    /**
     * Arguments are stored under the keys onCreate reads. Null values are allowed, and onCreate
     * turns every one except content into "".
     */
    public static JDFragment newInstance(String content,String productInstr,String anchor,String anchorIntro,String author,String authorIntro,String editor) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("productInstr", productInstr);
        args.putString("anchor", anchor);
        args.putString("anchorIntro", anchorIntro);
        args.putString("author",author);
        args.putString("authorIntro", authorIntro);
        args.putString("editor",editor);
        JDFragment fragment = new JDFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
