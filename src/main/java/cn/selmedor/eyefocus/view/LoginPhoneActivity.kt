/*
 * Collects a phone number and requests an SMS verification code before handing off to
 * LoginPhone2Activity. The boolean "wx" extra switches the title to a bind-phone prompt and is
 * passed on to the next screen. A change listener mirrors the typed number into phone, and the
 * send button validates it and requires the agreement checkbox before calling sendPhoneCode. A
 * reply with msg "ok" stores verificationKey and then opens the next screen.
 */
package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.PhoneCodeBean
import cn.selmedor.eyefocus.net.RetrofitUtil
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.setChangeListener
import cn.selmedor.eyefocus.tool.setSpannableString
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login_phone.*
import org.jetbrains.anko.startActivity
import unnamed.ResponseObserver

class LoginPhoneActivity : BaseActivity() {
    companion object {
        val extraKey = "wx"
    }
    /**
     * Set only from a reply with msg "ok", just before goToLoginPhone2 reads it, so it is never
     * forwarded empty by this code.
     */
    private var verificationKey: String = ""
    private var phone = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_login_phone
    }

    var fromWx = false


    override fun initData() {
        super.initData()
        fromWx = intent.getBooleanExtra(extraKey,false)
        if(fromWx){
            tv_title.text = resources.getString(R.string.can_bind_phone)
        }

        // The agreement URLs are read from SPUtils inside the click lambdas, so each tap uses the
        // value stored at that moment.
        tv_check.setSpannableString("《注册协议》","#61B89B",{
            startActivity<Web3Activity>(Web3Activity.KEY_URL to SPUtils.getData("user_agreement", "", "key"))
        })
        tv_check.setSpannableString("《用户隐私政策协议》","#61B89B",{
            startActivity<Web3Activity>(Web3Activity.KEY_URL to SPUtils.getData("privacy_agreement", "", "key"))
        })
        iv_check.clickWithTrigger{
            // The selected state stands for agreement acceptance, which the send button checks
            // before any request.
            iv_check.isSelected = !iv_check.isSelected
        }
        ed_phone.setChangeListener {
            phone = it
        }

        tv_code.clickWithTrigger{
            // mobile number: 11 digits starting with "1"
            if(phone.isNotEmpty()&&phone.length==11&&phone.startsWith("1")){
                if(iv_check.isSelected) {
                    // The stored unionid is sent with the phone number, and the cast assumes
                    // SPUtils returns a String.
                    val unionid = SPUtils.getData("unionid","") as String
                    RetrofitUtil.retrofitService.sendPhoneCode(phone,unionid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(ResponseObserver<PhoneCodeBean>({
                            // Any other msg shows a failure toast, while transport errors are only
                            // logged, so the user sees nothing for those.
                            if(it.msg=="ok"){
                                verificationKey = it.data.verification_key
                                goToLoginPhone2(it.data.smsMsg)
                            }else{
                                SPUtils.toastShort("获取失败")
                            }
                        },{
                            SPUtils.logE(it)
                        }))
                }else{
                    SPUtils.toastShortCenter("请阅读并同意相关协议")
                }
            }else{
                SPUtils.toastLong("请输入正确的手机号")
            }
        }
    }

    fun  goToLoginPhone2(s: String) {
        startActivity<LoginPhone2Activity>(LoginPhone2Activity.extraKey to verificationKey,
            LoginPhone2Activity.extraPhone to phone, LoginPhone2Activity.extraSmsMsg to s, LoginPhone2Activity.extraWxLogin to fromWx)
        // Finishing here means pressing back on the next screen does not return to this one.
        finish()
    }

}
