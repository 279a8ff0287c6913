/*
 * Shows one image from a URL on a page and offers a button that opens it full screen and notifies
 * a listener. setUp must be called before the fragment is shown. It stores the URL in the
 * arguments, which are kept when the fragment is recreated, and the listener in a field, which is
 * not.
 */
package com.telrifen.realestate.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrifen.realestate.R;
import com.telrifen.realestate.components.FullScreenImageView;
import com.telrifen.realestate.listeners.MessageListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageFragment extends Fragment {

    /**
     * Set by setUp or, failing that, taken from the attaching context if it implements
     * MessageListener. It may stay null if neither applies.
     */
    private MessageListener messageListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A page the system restored has lost the listener it was made with; the screen showing it takes the message.
        if (messageListener == null && context instanceof MessageListener) {
            messageListener = (MessageListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        // setUp must have run before this point, since the URL is read from the arguments it set.
        ImageLoader.getInstance().displayImage(getArguments().getString("image_url"), (ImageView) v.findViewById(R.id.imageView));
        final View fullScreenBtn = v.findViewById(R.id.fullScreenBtn);
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen image goes on the activity's content root first; then the
                // listener gets the IMAGE_FULL_SCREEN message with no payload.
                FullScreenImageView.showImage(getActivity(),
                        (ViewGroup) getActivity().findViewById(android.R.id.content),
                        getArguments().getString("image_url"));
                messageListener.sendMessage(MessageListener.FunctionType.IMAGE_FULL_SCREEN, null);
            }
        });
        return v;
    }

    public void setUp(String url, MessageListener messageListener) {
        Bundle args = new Bundle();
        args.putString("image_url", url);
        this.messageListener = messageListener;
        this.setArguments(args);
    }
}
