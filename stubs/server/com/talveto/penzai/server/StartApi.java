package com.talveto.penzai.server;

/**
 * Stands in for the launch part of the app's backend (not reachable here): the service agreement
 * and privacy pages the splash screen and 我的 link to, the about page of 关于 (on the outside host
 * www.bonsai-shop.example, pointed at this machine by stubs/server/hosts), and the client
 * statistics reports (remark "install", "open" or "login"), which are kept in {@link Store#statistics}.
 */
final class StartApi {
    private StartApi() {
    }

    static void register(BackendServer server) {
        server.route("/app/Yhxy/index/", StartApi::serviceAgreement);
        server.route("/app/Privacyprotocol/index/", StartApi::privacyPolicy);
        server.route("//www.bonsai-shop.example/about.html", StartApi::about);
        server.route("/appcg/Index/clientStatistics/", StartApi::clientStatistics);
    }

    static Reply serviceAgreement(Request request) {
        return Reply.html("服务协议",
                "<p>欢迎使用盆栽商城。注册并登录后，您可以浏览本地花木、加入购物车、下单并支付。</p>"
                        + "<p>会员应妥善保管帐号和密码，因帐号外借造成的损失由会员自行承担。</p>"
                        + "<p>商品价格以下单时页面显示为准；植物属于鲜活商品，签收时请当场查验。</p>"
                        + "<p>网店会员发布的产品须真实准确，平台有权下架不符合要求的产品。</p>");
    }

    static Reply privacyPolicy(Request request) {
        return Reply.html("隐私政策",
                "<p>我们只收集提供服务所需的信息：手机号码、姓名、所在城市和收货地址。</p>"
                        + "<p>设备型号和系统版本仅用于统计安装与登录情况，帮助我们改进应用。</p>"
                        + "<p>您的信息不会出售给第三方；配送时仅向物流公司提供收货所需的信息。</p>"
                        + "<p>您可以随时在“我的”中修改资料，或联系服务热线注销帐号。</p>");
    }

    static Reply about(Request request) {
        return Reply.html("关于盆栽商城",
                "<p>盆栽商城经营本地花木与盆栽，由各城市的供应商直接供货。</p>"
                        + "<p>会员可在应用中选购、下单并支付，网店会员还可经营自己的网店。</p>");
    }

    static Reply clientStatistics(Request request) {
        request.store().statistics.add(request.paramMap());
        return Reply.ok();
    }
}
