/*
 * Walks the user through agreement pages and then a marketing-consent choice, and returns the
 * outcome as the activity result. A queue holds the localized privacy and terms URLs. Each submit
 * click loads the next URL into the AgreementWebView, whose scroll reports keep the submit button
 * visible only near the bottom. When the queue is empty, the MarketingDialog container is
 * revealed, and its answer arrives in allowContact, which sets the result and finishes.
 */
package com.syvoria.metlifeinfinitycore.registration.agreements.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.registration.agreements.dialog.MarketingDialog;
import com.syvoria.metlifeinfinitycore.registration.agreements.listener.OnMarketingChoiceListener;
import com.syvoria.metlifeinfinitycore.registration.agreements.listener.OnScrolledListener;
import com.syvoria.metlifeinfinitycore.registration.agreements.view.AgreementWebView;

import java.util.ArrayDeque;
import java.util.Queue;

public class AgreementsActivity extends ActivityBase implements OnMarketingChoiceListener, OnScrolledListener {

    /**
     * Result code for consenting to contact; 1 differs from RESULT_OK (-1) and RESULT_CANCELED
     * (0), so callers can tell all three outcomes apart.
     */
    public static final int RESULT_ALLOW_CONTACT = 1;
    private static final String MARKETING_POP_UP = "marketing_pop_up";
    private Queue<String> flowCards;
    private AgreementWebView webContent;
    private TextView submitButton;
    private View marketingDialog;
    private String card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_agreement);
        initializeViews();
        // Must follow initializeViews, because loading the first page needs the web view.
        startAgreementFlow();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCard();
            }
        });
    }

    /**
     * An empty queue means every page has been submitted, so the click opens the marketing choice
     * instead of loading a page.
     */
    private void nextCard() {
        if (flowCards.isEmpty()) {
            showMarketingDialog();
            return;
        }
        card = flowCards.poll();
        webContent.loadUrl(card);
        // A fresh client is attached for each page. The super calls keep the default handling,
        // which cancels the load on an SSL error, and the toast only tells the user that something
        // failed.
        webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                ToastNotification.showNotification(getResources().getString(R.string.exception_found));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ToastNotification.showNotification(getResources().getString(R.string.exception_found));
            }
        });
    }

    /**
     * The fragment was already added to this container in initializeViews; only visibility changes
     * here, and the starting visibility comes from the layout.
     */
    private void showMarketingDialog() {
        marketingDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Reflective creation needs a public no-argument constructor; on failure the stack trace is
     * printed and null is returned.
     */
    private MarketingDialog instantiateDialog() {
        try {
            return MarketingDialog.class.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initializeViews() {
        webContent = (AgreementWebView) findViewById(R.id.agreement_content);
        submitButton = (TextView) findViewById(R.id.submit_button);
        marketingDialog = findViewById(R.id.container);
        MarketingDialog fragment = instantiateDialog();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    private void startAgreementFlow() {
        flowCards = new ArrayDeque<String>();
        flowCards.add(getStringDecorated(R.string.privacy_content_url));
        flowCards.add(getStringDecorated(R.string.terms_and_conditions_content_url));
        nextCard();
    }

    /**
     * Appends the lang query first, then formats with the server URL, so any format specifier in
     * the resource text receives that URL.
     */
    private String getStringDecorated(int stringId) {
        String url = mLocaleUtil.decorateUrlWithLanguageNegotiation(getString(stringId));
        return String.format(url, MetlifeApplication.getInstance().getServerUrl());
    }

    @Override
    public void onBackPressed() {
        // While the marketing choice is showing, back does nothing, which leaves yes or no as the
        // way out.
        if (marketingDialog.getVisibility() != View.VISIBLE) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void allowContact(boolean allowContact) {
        if (allowContact) {
            setResult(RESULT_ALLOW_CONTACT);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public void notifyBottomReached(boolean isBottomReached) {
        // Called on every scroll change, so the button hides again as soon as the user scrolls
        // back up.
        submitButton.setVisibility(isBottomReached ? View.VISIBLE : View.GONE);
    }
}
