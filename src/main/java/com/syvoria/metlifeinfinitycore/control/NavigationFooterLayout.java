/*
 * Footer with up to four links. Terms and conditions and the privacy policy open server pages in
 * the in-app browser, contact us opens an email chooser, and learn more opens the tutorial. Each
 * constructor injects dependencies except in the layout editor. Link visibility is read from XML
 * attributes only in the two-argument constructor; the other constructors leave every flag false,
 * so all four links are hidden. The links are inflated and wired in onFinishInflate.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.TutorialActivity;
import com.syvoria.metlifeinfinitycore.WebBrowserActivity;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.utilities.ILocaleUtil;

import roboguice.RoboGuice;

public class NavigationFooterLayout extends LinearLayout {
    @Inject
    private ILocaleUtil mILocaleUtil;
    @Inject
    private IPackageConfiguration mPackageConfiguration;

    private boolean mShowContactUs;
    private boolean mShowPrivacyPolicy;
    private boolean mShowTermsAndConditions;
    private boolean mShowLearnMore;

    public NavigationFooterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            RoboGuice.injectMembers(context, this);
        }
    }

    public NavigationFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            RoboGuice.injectMembers(context, this);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.navigationFooter);

        // When an attribute is absent, the first three links default to visible and learn more to
        // hidden.
        mShowContactUs = typedArray.getBoolean(R.styleable.navigationFooter_showContactUs, true);
        mShowPrivacyPolicy = typedArray.getBoolean(R.styleable.navigationFooter_showPrivacyPolicy, true);
        mShowTermsAndConditions = typedArray.getBoolean(R.styleable.navigationFooter_showTermsAndConditions, true);
        mShowLearnMore = typedArray.getBoolean(R.styleable.navigationFooter_showLearnMore, false);

        typedArray.recycle();
    }

    public NavigationFooterLayout(Context context) {
        super(context);

        if (!isInEditMode()) {
            RoboGuice.injectMembers(context, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Inflated without a parent, then added with explicit params so it fills the width and
        // wraps its content height.
        View view = inflate(getContext(), R.layout.control_navigation_footer, null);

        initView(view);

        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        super.onFinishInflate();
    }

    private void initView(View view) {
        View termsAndConditions = view.findViewById(R.id.terms_and_conditions_link);

        // GONE rather than INVISIBLE, so a hidden link takes no space in the footer.
        termsAndConditions.setVisibility(mShowTermsAndConditions ? View.VISIBLE : View.GONE);

        termsAndConditions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToUrl(R.string.terms_and_conditions_content_url);
            }
        });

        View privacyPolicy = view.findViewById(R.id.privacy_policy_link);

        privacyPolicy.setVisibility(mShowPrivacyPolicy ? View.VISIBLE : View.GONE);

        privacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToUrl(R.string.privacy_content_url);
            }
        });

        View contactUs = view.findViewById(R.id.contact_us_link);

        contactUs.setVisibility(mShowContactUs ? View.VISIBLE : View.GONE);

        contactUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMailAppWithContactUs(getContext());
            }
        });

        View learnMore = view.findViewById(R.id.learn_more_link);

        learnMore.setVisibility(mShowLearnMore ? View.VISIBLE : View.GONE);

        learnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTutorial();
            }
        });
    }

    private void openTutorial()
    {
        // The intent is built with the application context but started from the view's own
        // context.
        Intent intent = TutorialActivity.createOpeningIntent(getContext().getApplicationContext(), true);
        getContext().startActivity(intent);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email. The address
     * comes from the package configuration and the subject from a string resource.
     */
    public void openMailAppWithContactUs(Context context) {
        Uri uri = Uri.fromParts( "mailto", mPackageConfiguration.gotContactUsEmail(), null );
        Intent intent = new Intent( Intent.ACTION_SENDTO, uri );
        intent.putExtra( Intent.EXTRA_SUBJECT, context.getString( R.string.contact_us_email_subject ) );
        context.startActivity( Intent.createChooser( intent, context.getString( R.string.send_email ) ) );
    }

    /**
     * The string resource is a format pattern whose placeholder receives the server URL. For
     * example, a pattern %s/terms with server URL S gives S/terms. The locale utility then
     * decorates that URL for language negotiation before WebBrowserActivity opens it.
     */
    private void navigateToUrl(int id) {
        String content_url = String.format(getContext().getString(id),
                MetlifeApplication.getInstance().getServerUrl());

        String url = mILocaleUtil.decorateUrlWithLanguageNegotiation(content_url);

        Intent intent = WebBrowserActivity.createOpeningIntent(
                getContext(),
                url,
                true);

        getContext().startActivity(intent);
    }
}
