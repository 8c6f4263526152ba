/*
 * Form for writing a WordPress post and sending it over XML-RPC. The draft and publish buttons
 * both call sendWordPressPost with a status string. That method checks the fields, builds a post
 * from the argument URL and the typed credentials, and has the network controller run "wp.newPost"
 * with this fragment as the listener. onRpcDone turns the status code and any fault in the
 * response into a toast.
 */
package app.torlenix.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.XmlRpcResponseObject;
import app.torlenix.netlib.tasks.XmlRpcResultInterface;
import app.torlenix.utils.models.WordpressPost;

public class WordPressFragment extends Fragment implements XmlRpcResultInterface
{
	protected static final String TAG = WordPressFragment.class.getSimpleName();
	
	protected NetLibController mNetController;
	
	protected String mUrl = null;
	
	protected Button mPost;
	protected Button mDraft;
	protected EditText mTitle;
	protected EditText mContent;
	protected EditText mUser;
	protected EditText mPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_wordpress, 
				container, 
				false);

		mUrl = getArguments().getString("url");		
		
		mTitle = (EditText)v.findViewById(R.id.wpTitle);
		mContent = (EditText)v.findViewById(R.id.wpContent);
		mUser = (EditText)v.findViewById(R.id.wpUser);
		mPassword = (EditText)v.findViewById(R.id.wpPassword);
		mDraft = (Button)v.findViewById(R.id.wpDraft);
		mPost = (Button)v.findViewById(R.id.wpPost);

		mDraft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendWordPressPost("draft");
			}
		});

		mPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendWordPressPost("publish");
			}
		});
		
		mNetController = NetLibController.getInstance(getActivity());

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected void sendWordPressPost(String status) {
		String title = mTitle.getText().toString();
		String content = mContent.getText().toString();
		String user = mUser.getText().toString();
		String password = mPassword.getText().toString();
		
		// Title and content must be non-blank after trimming, while user and password are checked
		// untrimmed, so a password of spaces passes. Only one message is shown, and the content
		// check comes first.
		if (TextUtils.isEmpty(title.trim()) || TextUtils.isEmpty(content.trim()))
			Toast.makeText(getActivity(), R.string.wpNeedContent, Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password))
			Toast.makeText(getActivity(), R.string.wpNeedUserPass, Toast.LENGTH_SHORT).show();
		else {
			
			WordpressPost p = new WordpressPost(mUrl, user, password);
			p.setPostStatus(status);
			p.addParam("post_title", "string", title);
			p.addParam("post_content", "string", content);
			
			mNetController.runXmlRpc("wp.newPost", null, p, this);
		}
	}
	
	public void onRpcDone(String name, int statusCode, XmlRpcResponseObject response) {
		
		// A 200 with a null or non-fault response counts as success. A fault shows its faultString
		// when that is non-empty, and any other status code shows the plain failure message.
		if (statusCode == 200) {
			if (response != null && response.fault) {
				XmlRpcResponseObject.ResponseValue rv = response.findValue("faultString");
				if (!TextUtils.isEmpty(rv.value)) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(
							R.string.wpUploadFail) + "\n" + rv.value, Toast.LENGTH_LONG).show();
				} else 
					Toast.makeText(getActivity(), R.string.wpUploadFail, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.wpUploadSuccess, Toast.LENGTH_SHORT).show();
			}	        	
		} else {
			Toast.makeText(getActivity(), R.string.wpUploadFail, Toast.LENGTH_SHORT).show();
		}
	}
}
