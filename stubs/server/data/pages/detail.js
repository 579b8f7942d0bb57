// detail page
define('detail', function (require, exports, module) {
    module.exports = { template: '<text>Detail</text>', data: { title: 'detail' } };
});
