/*
 * Shows a product's price and lets the user apply or drop a coupon, loads the payment methods from
 * the server into a radio group, places an order, then hands off to Stripe's PaymentSheet or a
 * browser checkout page. It learns the outcome by polling the order status until the order is
 * delivered, is cancelled or the poll limit is reached. A delivered order ends in a success dialog
 * that restarts the app. The flow runs onCreate, initView, loadPaymentMethods, then placeOrder,
 * openPaymentSheet or openPaymentPage, beginWaiting, pollRunnable and finally onPaymentDelivered.
 * The flags pendingOrderId, polling, payFinished and isActive are shared by that chain and the
 * lifecycle callbacks. Every step is also recorded through track, under an attempt id and a
 * sequence number that survive recreation.
 */
package com.ixleto.thunderacc.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.models.Product;
import com.ixleto.thunderacc.network.API;
import com.ixleto.thunderacc.network.PaymentEvents;
import com.ixleto.thunderacc.utils.ApiUtils;
import com.ixleto.thunderacc.utils.DialogUtils;
import com.ixleto.thunderacc.utils.LanguageUtils;
import com.ixleto.thunderacc.utils.Logcat;
import com.ixleto.thunderacc.utils.StringUtils;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PayActivity";
    /**
     * Delay between one status answer and the next request. With POLL_MAX at 90, the chain gives
     * up after about 90 × 2000 ms = 180 s, plus the time each request takes.
     */
    private static final long POLL_INTERVAL_MS = 2000L;
    private static final int POLL_MAX = 90;  // 3 minute

    protected Toolbar toolbar;
    protected TextView textTitle;
    protected TextView textMembership;
    protected TextView textPrice;
    protected TextView textPriceCurrency;
    protected TextView textDescription;

    protected LinearLayout layoutDiscount;
    protected TextView textDiscountAmount;
    protected TextView textDiscountCurrency;

    protected LinearLayout layoutCouponApply;
    protected EditText inputCouponCode;
    protected Button buttonCouponApply;

    protected LinearLayout layoutCouponCancel;
    protected TextView textCouponCode;
    protected Button buttonCouponCancel;

    protected TextView textAmount;
    protected TextView textAmountCurrency;

    protected Button buttonPay;

    private RadioGroup radioPayment;
    private TextView textPaymentStatus;
    private Button buttonRetryPaymentMethods;
    /**
     * Method ids the server reported as unavailable for an order; loadPaymentMethods skips them,
     * and only the retry button clears them.
     */
    private final Set<String> unavailablePaymentMethods = new HashSet<>();
    /**
     * Built in onCreate with onPaymentSheetResult as its callback, so sheet results come back to
     * this activity.
     */
    private PaymentSheet paymentSheet;

    private Product product;

    /**
     * Both promotion fields are null until a coupon is applied and "" after one is cancelled;
     * placeOrder passes them to the product's pricing methods either way.
     */
    private String promotionType;
    private String promotionValue;

    private double discount;

    private KProgressHUD progressHUD;

    /**
     * True only between onResume and onPause; dialogs from background callbacks are shown only
     * while this is set.
     */
    private boolean isActive = false;
    /**
     * Lets the poll chain continue; the runnable and both of its callbacks check it before doing
     * or scheduling anything.
     */
    private boolean polling = false;
    /**
     * Set once the server reports delivery; onResume then shows the success dialog if it was
     * deferred.
     */
    private boolean payFinished = false;
    /**
     * Keeps the success dialog from opening twice, for example once from a poll answer and again
     * from onResume.
     */
    private boolean successShown = false;
    private boolean pollTimedOut;
    /**
     * Order currently being waited on. While it is non-empty, the Pay button resumes waiting on it
     * instead of creating a new order.
     */
    private String pendingOrderId;
    private int pollCount;
    // A status request is out and its answer not yet in
    private boolean checking;

    /**
     * Bound to the main looper, so the poll runnable runs on the UI thread and can update buttons
     * and dialogs directly.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    // Polls the pending order until it is delivered, cancelled or the poll limit is reached
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // A post left over from before a pause, a cancellation or a delivery does nothing.
            if (!polling || pendingOrderId == null || payFinished) {
                return;
            }
            // The count rises before each request, so run number 91 stops the chain without
            // sending a request.
            pollCount++;
            if (pollCount > POLL_MAX) {
                polling = false;
                // After a timeout the button reads "check result"; pressing it goes through
                // placeOrder, which still sees pendingOrderId and calls beginWaiting again.
                buttonPay.setText(R.string.pay_check_result);
                setPayEnabled(true);
                pollTimedOut = true;
                track("status_check_timed_out", null);
                if (isActive) {
                    DialogUtils.showDialog(PayActivity.this, R.string.notice, R.string.pay_processing);
                }
                return;
            }

            String userID = Preference.getUser().getName();
            // Each request gets a fresh 20-character nonce, and the signature covers the user, the
            // order and that nonce.
            String nonce = StringUtils.random(20);
            String signature = ApiUtils.getSignature("android", userID, pendingOrderId, nonce, "YOUR_SIGNING_KEY");
            checking = true;
            API.checkOrder(userID, pendingOrderId, nonce, signature, new API.OrderStatusListener() {
                @Override
                public void onStatus(String status) {
                    checking = false;
                    // An answer that arrives after a pause or after delivery neither acts nor
                    // reschedules; onResume starts a new chain instead.
                    if (!polling || payFinished) {
                        return;
                    }
                    if ("delivered".equals(status)) {
                        track("payment_result_observed", null);
                        onPaymentDelivered();
                        return;
                    }
                    // A cancelled order is dropped entirely, so the next Pay press creates a new
                    // order.
                    if ("cancelled".equals(status)) {
                        polling = false;
                        pollHandler.removeCallbacks(pollRunnable);
                        pendingOrderId = null;
                        pollTimedOut = false;
                        buttonPay.setText(R.string.pay_immediately);
                        setPayEnabled(true);
                        if (isActive) {
                            DialogUtils.showDialog(PayActivity.this, R.string.notice, R.string.pay_order_expired);
                        }
                        return;
                    }
                    // Any other status schedules the next run only after this answer, so at most
                    // one request is out at a time.
                    pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
                }

                @Override
                public void onFailed() {
                    // Failed requests retry at the same interval and still count toward POLL_MAX,
                    // because the count rises in run.
                    checking = false;
                    if (polling && !payFinished) {
                        pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
                    }
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        track("payment_page_exited", null);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the tracking identity and the pending order, so a recreated activity continues the
        // same attempt, sequence numbering and wait.
        super.onSaveInstanceState(outState);
        outState.putString("attempt", attempt);
        outState.putString("method", trackedMethod);
        outState.putString("order", trackedOrder);
        outState.putString("pending", pendingOrderId);
        outState.putInt("sequence", sequence);
        outState.putBoolean("submitted", submitted);
    }

    /**
     * The product goes in as a Serializable extra under the "product" key that onCreate reads
     * back.
     */
    public static void start(Context context, Product product) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_pay);

        // init data
        Intent intent = getIntent();
        product = (Product) intent.getSerializableExtra("product");
        // Created during onCreate so the sheet's result is delivered to onPaymentSheetResult on
        // this instance.
        paymentSheet = new PaymentSheet(this, this::onPaymentSheetResult);

        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // The "attempt" key is present only in state written by onSaveInstanceState. A fresh start
        // instead logs a page view under the UUID assigned when the field was initialised.
        if (savedInstanceState != null && savedInstanceState.containsKey("attempt")) {
            attempt = savedInstanceState.getString("attempt");
            sequence = savedInstanceState.getInt("sequence");
            trackedOrder = savedInstanceState.getString("order");
            pendingOrderId = savedInstanceState.getString("pending");
            trackedMethod = savedInstanceState.getString("method");
            submitted = savedInstanceState.getBoolean("submitted");
        } else {
            track("payment_page_viewed", null);
        }

        // init view
        initView();
        // Runs after initView because it fills radioPayment and updates the status views found
        // there.
        loadPaymentMethods();
    }

    private void initView() {
        // get views
        toolbar = findViewById(R.id.toolbar);
        textTitle = findViewById(R.id.textTitle);
        textMembership = findViewById(R.id.textMembership);
        textPrice = findViewById(R.id.textPrice);
        textPriceCurrency = findViewById(R.id.textPriceCurrency);
        textDescription = findViewById(R.id.textDescription);

        layoutDiscount = findViewById(R.id.layoutDiscount);
        textDiscountAmount = findViewById(R.id.textDiscountAmount);
        textDiscountCurrency = findViewById(R.id.textDiscountCurrency);

        layoutCouponApply = findViewById(R.id.layoutCouponApply);
        inputCouponCode = findViewById(R.id.inputCouponCode);
        buttonCouponApply = findViewById(R.id.buttonCouponApply);

        layoutCouponCancel = findViewById(R.id.layoutCouponCancel);
        textCouponCode = findViewById(R.id.textCouponCode);
        buttonCouponCancel = findViewById(R.id.buttonCouponCancel);

        textAmount = findViewById(R.id.textAmount);
        textAmountCurrency = findViewById(R.id.textAmountCurrency);
        buttonPay = findViewById(R.id.buttonPay);
        radioPayment = findViewById(R.id.radioPayment);
        textPaymentStatus = findViewById(R.id.textPaymentStatus);
        buttonRetryPaymentMethods = findViewById(R.id.buttonRetryPaymentMethods);
        buttonRetryPaymentMethods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the blocked set lets methods rejected by earlier orders appear again on
                // reload.
                unavailablePaymentMethods.clear();
                loadPaymentMethods();
            }
        });

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // set info
        if (LanguageUtils.isChinese()) {
            textMembership.setText(product.getProductNameCN());
            textTitle.setText(product.getProductNameCN());
        } else {
            textMembership.setText(product.getProductNameEN());
            textTitle.setText(product.getProductNameEN());
        }
        // Locale.US keeps a decimal point in every language; a price of 9.9 shows as "9.90".
        textPrice.setText(String.format(Locale.US, "%.2f", product.getPrice()));
        textDiscountAmount.setText("0.00");
        textAmount.setText(String.format(Locale.US, "%.2f", product.getPrice()));
        if (LanguageUtils.isChinese()) {
            // The two-argument fromHtml exists from API 24 on; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textDescription.setText(Html.fromHtml(product.getDescriptionCN(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textDescription.setText(Html.fromHtml(product.getDescriptionCN()));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textDescription.setText(Html.fromHtml(product.getDescriptionEN(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textDescription.setText(Html.fromHtml(product.getDescriptionEN()));
            }
        }
        textPriceCurrency.setText(product.getCurrency());
        textDiscountCurrency.setText(product.getCurrency());
        textAmountCurrency.setText(product.getCurrency());

        // The coupon field starts unfocusable so the keyboard does not open with the page; tapping
        // it, handled in onClick, makes it editable.
        inputCouponCode.setCursorVisible(false);
        inputCouponCode.setFocusable(false);
        inputCouponCode.setFocusableInTouchMode(false);
        inputCouponCode.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Posted so it runs after layout, hiding the keyboard again if the window handed focus to
        // the field anyway.
        inputCouponCode.post(new Runnable() {
            @Override
            public void run() {
                inputCouponCode.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(inputCouponCode.getWindowToken(), 0);
                }
            }
        });

        //set listener
        inputCouponCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action applies the coupon; returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputCouponCode.clearFocus();
                    checkPromotion();
                }
                return false;
            }
        });
        inputCouponCode.setOnClickListener(this);
        buttonCouponApply.setOnClickListener(this);
        buttonCouponCancel.setOnClickListener(this);
        buttonPay.setOnClickListener(this);
    }

    /**
     * Set by onPause, so onResume logs app_returned only after a real pause and not on first
     * display.
     */
    private boolean paused;

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            track("app_returned", null);
        }
        paused = false;
        isActive = true;
        // A delivery seen while in the background shows its dialog now that the page is visible
        // again.
        if (payFinished) {
            showPaySuccess();
        } else if (!TextUtils.isEmpty(pendingOrderId)) {
            // Polling restarts at once with a fresh count, since onPause stopped it. This includes
            // a return from the payment sheet or the browser. A request still out goes on with the
            // chain when it answers, so no second chain starts.
            pollTimedOut = false;
            pollCount = 0;
            polling = true;
            setPayEnabled(false);
            // Removing before posting keeps a queued run from being doubled; when a request is
            // still out, its answer continues the chain instead.
            pollHandler.removeCallbacks(pollRunnable);
            if (!checking) pollHandler.post(pollRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Leaving through back or finish is not logged as backgrounding.
        if (!isFinishing()) {
            track("app_backgrounded", null);
        }
        isActive = false;
        // Polling stops while the page is hidden; onResume starts it again with a fresh count.
        polling = false;
        pollHandler.removeCallbacks(pollRunnable);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        polling = false;
        // Clears every callback and message posted to this handler, not only the poll runnable.
        pollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
                onBackPressed();
                break;
            case R.id.inputCouponCode:
                // The field becomes focusable only here, on the first tap, before the keyboard is
                // requested.
                inputCouponCode.setFocusable(true);
                inputCouponCode.setFocusableInTouchMode(true);
                inputCouponCode.requestFocus();
                inputCouponCode.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(inputCouponCode, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case R.id.buttonCouponApply:
                checkPromotion();
                break;
            case R.id.buttonCouponCancel:
                cancelPromotion();
                break;
            case R.id.buttonPay:
                placeOrder();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void restartApp() {
        // restart app
        finish();
        // Used only from the success dialog: this page closes and the app starts over at the
        // splash screen.
        SplashActivity.start(this);
    }

    private void checkPromotion() {
        String token = ApiUtils.getToken(this);
        String productID = product.getProductID();
        String promotionCode = inputCouponCode.getText().toString();
        String signature = ApiUtils.getSignature("android", token, productID, promotionCode, "YOUR_SIGNING_KEY");

        // An empty code stops here, before the progress display or any request; the signature
        // computed above is then unused.
        if (TextUtils.isEmpty(promotionCode)) {
            DialogUtils.showDialog(this, R.string.warning, R.string.invalid_coupon_code);
            return;
        }

        // The progress display cannot be cancelled, so both callbacks dismiss it.
        progressHUD.show();
        API.checkPromotion(this, token, productID, promotionCode, signature, new API.PromotionListener() {
            @Override
            public void onSuccess(String promotionType, String promotionValue) {
                progressHUD.dismiss();

                PayActivity.this.promotionType = promotionType;
                PayActivity.this.promotionValue = promotionValue;
                // Discount and final amount come from the product's rounded pricing methods,
                // applied to the type and value the server returned.
                discount = product.getDiscountByPromotionRounded(promotionType, promotionValue);
                textDiscountAmount.setText(String.format(Locale.US, "%.2f", discount));
                textAmount.setText(String.format(Locale.US, "%.2f", product.getPriceByPromotionRounded(promotionType, promotionValue)));

                layoutDiscount.setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift
                // when the coupon rows swap.
                layoutCouponApply.setVisibility(View.INVISIBLE);
                layoutCouponCancel.setVisibility(View.VISIBLE);
                textCouponCode.setText(promotionCode);
            }

            @Override
            public void onFailed() {
                progressHUD.dismiss();
            }
        });
    }

    private void cancelPromotion() {
        promotionType = "";
        promotionValue = "";
        discount = 0;

        // Clears both the typed code and the shown code; placeOrder sends the shown code, so after
        // this no coupon is sent.
        inputCouponCode.setText("");
        textDiscountAmount.setText("0.00");
        textAmount.setText(String.format(Locale.US, "%.2f", product.getPrice()));

        layoutDiscount.setVisibility(View.INVISIBLE);

        layoutCouponApply.setVisibility(View.VISIBLE);
        layoutCouponCancel.setVisibility(View.INVISIBLE);
        textCouponCode.setText("");
    }

    private void loadPaymentMethods() {
        radioPayment.clearCheck();
        // Removing the old buttons first lets a retry rebuild the list from scratch; Pay stays
        // disabled until a method is checked again.
        radioPayment.removeAllViews();
        setPayEnabled(false);
        showPaymentStatus(R.string.pay_methods_loading, false);

        API.getPaymentMethods(LanguageUtils.getDisplayLanguage(), json -> {
            // An answer arriving after the page started closing is ignored, so the views are left
            // alone.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            JSONArray methods = json == null ? null : json.optJSONArray("methods");
            // A missing response, a missing methods array or a result other than "success" counts
            // as a load failure and offers the retry button.
            if (methods == null || !"success".equals(json.optString("result"))) {
                track("payment_methods_failed", "load_failed");
                showPaymentStatus(R.string.pay_methods_load_failed, true);
                return;
            }

            for (int i = 0; i < methods.length(); i++) {
                JSONObject item = methods.optJSONObject(i);
                if (item == null) {
                    continue;
                }

                String id = item.optString("id");
                String label = item.optString("label");
                // Only these three ids become options; anything else the server lists is skipped.
                if (!"stripe_card".equals(id) && !"stripe_second_card".equals(id) && !"paypal".equals(id)) {
                    continue;
                }
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(label)
                        || unavailablePaymentMethods.contains(id)) {
                    continue;
                }

                AppCompatRadioButton button = new AppCompatRadioButton(PayActivity.this);
                // A generated id lets the group check the button by id, and the tag carries the
                // method id that placeOrder reads.
                button.setId(View.generateViewId());
                button.setTag(id);
                button.setOnClickListener(v -> {
                    // Records the user's choice for tracking; placeOrder sets trackedMethod again
                    // from the checked button.
                    trackedMethod = id;
                    track("payment_method_selected", null);
                });
                if ("stripe_card".equals(id) || "stripe_second_card".equals(id)) {
                    String stripeNotice = getString(R.string.pay_card_stripe_notice);
                    String title = getString(R.string.pay_card);
                    String notice = stripeNotice;
                    // Only stripe_card gets the wallets notice, placed above the shared Stripe
                    // notice.
                    if ("stripe_card".equals(id)) {
                        notice = getString(R.string.pay_card_wallets_notice) + '\n' + notice;
                    }
                    SpannableString text = new SpannableString(title + '\n' + notice);
                    // Both spans start one past the title, after the newline, so only the notice
                    // lines are smaller and grey. A 4-character title, for example, gives spans
                    // from index 5 to the end.
                    text.setSpan(new RelativeSizeSpan(0.8f), title.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(0xff64748b), title.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    button.setText(text);
                } else {
                    button.setText(label);
                }
                button.setTextSize(16);
                button.setTextColor(0xff1e293b);
                button.setBackgroundResource(R.drawable.pay_option_background);
                // Converts 12 dp to pixels; at a density of 2.0 that is 24 px, and the extra line
                // spacing is 24 / 3 = 8 px.
                int padding = Math.round(12 * getResources().getDisplayMetrics().density);
                button.setPadding(padding, padding, padding, padding);
                button.setCompoundDrawablePadding(padding);
                button.setLineSpacing(padding / 3f, 1.05f);
                RadioGroup.LayoutParams layout = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                layout.bottomMargin = padding;
                button.setLayoutParams(layout);
                CompoundButtonCompat.setButtonTintList(button,
                        ContextCompat.getColorStateList(PayActivity.this, R.color.pay_radio_tint));
                radioPayment.addView(button);
            }

            // If every listed method was filtered out, the page shows the empty message with a
            // retry button.
            if (radioPayment.getChildCount() == 0) {
                track("payment_methods_failed", "no_methods");
                showPaymentStatus(R.string.pay_methods_empty, true);
                return;
            }

            track("payment_methods_loaded", null);
            showPaymentStatus(0, false);
            // The first button is checked before Pay is enabled, because setPayEnabled enables Pay
            // only when a button is checked.
            radioPayment.check(radioPayment.getChildAt(0).getId());
            setPayEnabled(true);
        });
    }

    private void showPaymentStatus(int message, boolean showRetry) {
        // A message of 0 means none: the text is hidden and keeps its old string.
        textPaymentStatus.setVisibility(message == 0 ? View.GONE : View.VISIBLE);
        if (message != 0) {
            textPaymentStatus.setText(message);
        }
        buttonRetryPaymentMethods.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void setPayEnabled(boolean enabled) {
        // Pay needs three things: the argument, no active polling and a checked method. The radio
        // buttons follow the argument alone, so while waiting the method can't be changed either.
        buttonPay.setEnabled(enabled && !polling && radioPayment.getCheckedRadioButtonId() != View.NO_ID);
        for (int i = 0; i < radioPayment.getChildCount(); i++) {
            radioPayment.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Elapsed-realtime moment of the last Pay press; 0 means no press yet in this attempt.
     */
    private long clickedAt;
    private boolean submitted;
    private int sequence;
    /**
     * A new UUID per payment attempt groups the events recorded under it, and sequence orders
     * them.
     */
    private String attempt = UUID.randomUUID().toString();
    private String trackedOrder;
    private String trackedMethod;

    /**
     * The pre-increment makes an attempt's first event number 1. The duration is measured from the
     * Pay press: a press at 10000 ms and an event at 12500 ms send 2500, and before any press it
     * is null.
     */
    private void track(String event, String reason) {
        PaymentEvents.record(
                attempt, ++sequence, event, product.getProductID(), trackedMethod, trackedOrder, reason,
                clickedAt == 0 ? null : SystemClock.elapsedRealtime() - clickedAt);
    }

    private void placeOrder() {
        // With an order still pending, Pay resumes waiting on it instead of creating a second
        // order; this is how the "check result" button works after a timeout.
        if (!TextUtils.isEmpty(pendingOrderId)) {
            beginWaiting(pendingOrderId);
            return;
        }

        int checked = radioPayment.getCheckedRadioButtonId();
        View radioButton = radioPayment.findViewById(checked);
        // Checking the enabled state drops repeat taps, since Pay is disabled right after the
        // first press is accepted.
        if (radioButton == null || !buttonPay.isEnabled()) {
            return;
        }
        String paymentMethod = (String) radioButton.getTag();
        // A second submission on the same page starts a new attempt. It resets the order, the
        // sequence and the click time, and logs a page view, so each attempt's events begin alike.
        if (submitted) {
            attempt = UUID.randomUUID().toString();
            trackedOrder = null;
            sequence = 0;
            clickedAt = 0;
            track("payment_page_viewed", null);
        }
        submitted = true;
        trackedMethod = paymentMethod;
        clickedAt = SystemClock.elapsedRealtime();
        track("pay_clicked", null);
        setPayEnabled(false);

        String language = LanguageUtils.getDisplayLanguage();
        String userID = Preference.getUser().getName();
        String productID = product.getProductID();
        // The code comes from the label set only by a successful coupon check, so text typed but
        // not applied is not sent.
        String code = textCouponCode.getText().toString();
        // String.valueOf gives the plain double text, 9.9 for example and not 9.90, and the
        // signature below covers that same string.
        String price = String.valueOf(product.getPriceByPromotionRounded(promotionType, promotionValue));
        String currency = product.getCurrency();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = StringUtils.random(20);
        String signature = ApiUtils.getSignature(
                "android", language, userID, productID, price, currency, nonce, paymentMethod, "YOUR_SIGNING_KEY");

        progressHUD.show();
        API.placeOrder(language, userID, productID, code, price, currency, timestamp, nonce, signature,
                paymentMethod, attempt, json -> {
                    progressHUD.dismiss();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // A successful order with a known flow launches payment and returns. A
                    // successful one with an unrecognised flow falls through to the failure path
                    // with the reason "order_rejected".
                    if (json != null && "success".equals(json.optString("result"))) {
                        trackedOrder = json.optString("orderID", null);
                        track("order_request_succeeded", null);
                        switch (json.optString("paymentFlow")) {
                            case "payment_sheet":
                                openPaymentSheet(json);
                                return;
                            case "checkout":
                            case "paypal":
                                openPaymentPage(json);
                                return;
                            default:
                                break;
                        }
                    }
                    track("order_request_failed", json == null ? "no_response" : "order_rejected");
                    // The rejected method is blocked and the list reloaded without it; the reload
                    // enables Pay again when it finishes.
                    if (json != null && "payment_method_unavailable".equals(json.optString("code"))) {
                        unavailablePaymentMethods.add(paymentMethod);
                        loadPaymentMethods();
                        DialogUtils.showDialog(PayActivity.this, R.string.notice, R.string.pay_method_unavailable);
                        return;
                    }
                    setPayEnabled(true);
                    // The server's message is preferred, with the generic failure text when it is
                    // missing or empty.
                    String message = json == null ? "" : json.optString("message");
                    DialogUtils.showDialog(PayActivity.this, getString(R.string.notice),
                            TextUtils.isEmpty(message) ? getString(R.string.pay_failed) : message);
                });
    }

    private void openPaymentSheet(JSONObject json) {
        track("checkout_launch_attempted", null);
        try {
            String clientSecret = json.optString("paymentIntentClientSecret");
            String publishableKey = json.optString("publishableKey");
            String orderID = json.optString("orderID");
            if (TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(publishableKey) || TextUtils.isEmpty(orderID)) {
                track("checkout_launch_failed", "invalid_parameters");
                setPayEnabled(true);
                DialogUtils.showDialog(this, R.string.notice, R.string.pay_failed);
                return;
            }

            // The publishable key is set before the sheet is shown. Waiting starts first so
            // polling is armed; onPause stops it while the sheet is in front and onResume restarts
            // it.
            PaymentConfiguration.init(getApplicationContext(), publishableKey);
            beginWaiting(orderID);
            paymentSheet.presentWithPaymentIntent(
                    clientSecret,
                    new PaymentSheet.Configuration(getString(R.string.app_name)));
            track("checkout_launched", null);
        } catch (Exception e) {
            track("checkout_launch_failed", "launch_error");
            Logcat.e(TAG, "openPaymentSheet: " + e.getMessage());
            polling = false;
            pendingOrderId = null;
            setPayEnabled(true);
            DialogUtils.showDialog(PayActivity.this, R.string.notice, R.string.pay_failed);
        }
    }

    private void openPaymentPage(JSONObject json) {
        track("checkout_launch_attempted", null);
        try {
            Uri checkoutUrl = Uri.parse(json.optString("checkoutUrl"));
            String orderID = json.optString("orderID");
            String host = checkoutUrl.getHost();
            boolean paypal = "paypal".equals(json.optString("paymentFlow"));
            // Only https URLs with a host are accepted. For the PayPal flow the host must also be
            // one of the two PayPal hosts, while the checkout flow takes any host.
            if (!"https".equals(checkoutUrl.getScheme())
                    || TextUtils.isEmpty(host)
                    || (paypal && !"www.paypal.com".equalsIgnoreCase(host)
                    && !"www.sandbox.paypal.com".equalsIgnoreCase(host))
                    || TextUtils.isEmpty(orderID)) {
                track("checkout_launch_failed", "invalid_parameters");
                setPayEnabled(true);
                DialogUtils.showDialog(this, R.string.notice, R.string.pay_failed);
                return;
            }

            beginWaiting(orderID);
            // If a Custom Tab cannot be launched, the URL opens through a plain ACTION_VIEW intent
            // instead.
            try {
                new CustomTabsIntent.Builder().build().launchUrl(this, checkoutUrl);
            } catch (Exception tabException) {
                startActivity(new Intent(Intent.ACTION_VIEW, checkoutUrl));
            }
            track("checkout_launched", null);
        } catch (Exception e) {
            track("checkout_launch_failed", "launch_error");
            Logcat.e(TAG, "openPaymentPage: " + e.getClass().getSimpleName());
            polling = false;
            pendingOrderId = null;
            setPayEnabled(true);
            DialogUtils.showDialog(PayActivity.this, R.string.notice, R.string.pay_failed);
        }
    }

    private void beginWaiting(String orderID) {
        // Resets the label, which may read "check result" after a timeout.
        buttonPay.setText(R.string.pay_immediately);
        pendingOrderId = orderID;
        pollCount = 0;
        polling = true;
        payFinished = false;
        successShown = false;
        pollTimedOut = false;
        setPayEnabled(false);
        pollHandler.removeCallbacks(pollRunnable);
        // The first status check waits one interval instead of running at once.
        pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    private void onPaymentSheetResult(PaymentSheetResult result) {
        // A completed sheet keeps polling, since delivery is confirmed only by the order status.
        // Cancel or failure drops the pending order so the next Pay press creates a new one.
        if (result instanceof PaymentSheetResult.Completed) {
            track("payment_sheet_completed", null);
        } else {
            track(result instanceof PaymentSheetResult.Failed
                    ? "payment_sheet_failed" : "payment_sheet_cancelled", null);
            polling = false;
            pollHandler.removeCallbacks(pollRunnable);
            pendingOrderId = null;
            buttonPay.setText(R.string.pay_immediately);
            setPayEnabled(true);
            if (result instanceof PaymentSheetResult.Failed) {
                DialogUtils.showDialog(this, R.string.notice, R.string.pay_failed);
            }
        }
    }

    private void onPaymentDelivered() {
        // Guards against a second delivery report doing the work twice.
        if (payFinished) {
            return;
        }
        payFinished = true;
        pendingOrderId = null;
        polling = false;
        pollHandler.removeCallbacks(pollRunnable);
        // In the background the dialog is deferred; payFinished makes onResume show it.
        if (isActive) {
            showPaySuccess();
        }
    }

    private void showPaySuccess() {
        // The dialog cannot be cancelled, so its OK button is the only way out, and it restarts
        // the app.
        if (successShown || isFinishing()) {
            return;
        }
        successShown = true;
        new AlertDialog.Builder(this)
                .setTitle(R.string.notice)
                .setMessage(R.string.pay_success)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        restartApp();
                    }
                })
                .show();
    }
}
