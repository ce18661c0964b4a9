package club.daltelio.ui.web.module
