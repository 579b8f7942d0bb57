// entry page
define('index', function (require, exports, module) {
    module.exports = { template: '<text>NextPay</text>', data: { title: 'index' } };
});
